/*
 * Builds a bottom action sheet from an inflated layout. The constructor wires the title, the entry
 * column and the cancel button, then pins the window to the bottom edge at full width. setItems
 * rebuilds the entry views, and each entry's click reads the listener field only when tapped, so
 * setOnClickListener may be called before or after setItems. With no listener set, a tap on an
 * entry simply dismisses the sheet.
 */
package com.ixnezo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * An action sheet at the bottom of the screen: an optional title, a column of text entries and
 * a cancel button. A tap on an entry passes its label and index to the listener, which decides
 * whether to dismiss.
 */
public class StripDialog extends Dialog {

	public interface ItemOnClickListener {
		public void onItemClick(StripDialog dialog, String item, int which);
	}

	private final TextView titleView;
	private final LinearLayout itemsLayout;
	private final TextView cancelView;
	private ItemOnClickListener listener;

	public StripDialog(Context context) {
		this(context, true);
	}

	/**
	 * @param showCancel whether the sheet has its own cancel button
	 */
	public StripDialog(Context context, boolean showCancel) {
		super(context);
		// The no-title feature has to be requested before setContentView further down, or the
		// platform throws; it removes the default dialog title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_strip, null);
		titleView = (TextView) root.findViewById(R.id.strip_dialog_title);
		itemsLayout = (LinearLayout) root.findViewById(R.id.strip_dialog_items);
		cancelView = (TextView) root.findViewById(R.id.strip_dialog_cancel);
		cancelView.setVisibility(showCancel ? View.VISIBLE : View.GONE);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss(), so a cancel listener set on the dialog also runs
				// before it closes.
				cancel();
			}
		});
		setContentView(root);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		// The window is adjusted only when one exists: a transparent background lets the layout
		// draw its own shape, and bottom gravity with MATCH_PARENT width makes the sheet span the
		// screen's lower edge.
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	public void setStripTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
	}

	public void setItems(String[] items) {
		setItems(items, null);
	}

	/** The entries, each in the colour of the same index (or the default colour). */
	public void setItems(final String[] items, int[] colors) {
		// Old entries and separators are cleared first, so a repeated call replaces the list
		// rather than appending to it; a null array leaves the column empty.
		itemsLayout.removeAllViews();
		if (items == null) {
			return;
		}
		int height = getContext().getResources().getDimensionPixelSize(R.dimen.base_dialog_item_height);
		for (int i = 0; i < items.length; i++) {
			// A 1 px separator goes before every entry but the first, so three items give two
			// lines.
			if (i > 0) {
				View line = new View(getContext());
				line.setBackgroundColor(getContext().getResources().getColor(R.color.read_gray));
				itemsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			TextView tv = new TextView(getContext());
			tv.setText(items[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// A colour applies only where its index exists: with two colours and three items, the
			// third entry falls back to the default text colour.
			tv.setTextColor(colors != null && i < colors.length ? colors[i]
					: getContext().getResources().getColor(R.color.strip_text));
			// The loop index is copied into a final local so each click handler reports its own
			// entry.
			final int which = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(StripDialog.this, items[which], which);
					} else {
						dismiss();
					}
				}
			});
			itemsLayout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
	}

	public void setOnClickListener(ItemOnClickListener listener) {
		this.listener = listener;
	}
}
