/*
 * Builds a centred, title-less dialog from an inflated layout with a title view, a frame for
 * caller content and two buttons. Each setter changes one part. setPositiveButton and
 * setNegativeButton show their button, bind its click to the listener followed by dismiss, and
 * show the line between the buttons once both are visible. A button keeps the visibility the
 * layout gives it until it is set.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * A centred dialog with an optional title, any content view and up to two buttons. A button
 * passes itself (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE and its text) to its
 * listener, then the dialog closes.
 */
public class CustomDialog extends Dialog implements CustomDialogInterface {

	private final TextView titleView;
	private final View titleLine;
	private final FrameLayout content;
	private final View line;
	private final View buttonLine;
	private final Button positiveBtn;
	private final Button negativeBtn;

	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
		titleView = (TextView) root.findViewById(R.id.custom_dialog_title);
		titleLine = root.findViewById(R.id.custom_dialog_title_line);
		content = (FrameLayout) root.findViewById(R.id.custom_dialog_content);
		line = root.findViewById(R.id.custom_dialog_line);
		buttonLine = root.findViewById(R.id.custom_dialog_btn_line);
		positiveBtn = (Button) root.findViewById(R.id.custom_dialog_positive);
		negativeBtn = (Button) root.findViewById(R.id.custom_dialog_negative);
		setContentView(root);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		// A null title hides the title view instead of showing empty text.
		titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the resource and goes through the CharSequence overload, so the same null rule
		// applies.
		setTitle(getContext().getText(titleId));
	}

	public void setTitleLineVisible(boolean visible) {
		titleLine.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setBtnTextColor(int color) {
		positiveBtn.setTextColor(color);
		negativeBtn.setTextColor(color);
	}

	/** The body of the dialog. */
	public void setView(View view) {
		// The frame holds one content view: a new one replaces the old.
		content.removeAllViews();
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Drawable of the lines around the buttons. */
	public void setDialogLineColor(Drawable drawable) {
		line.setBackgroundDrawable(drawable);
		// The second line gets its own drawable from the constant state when there is one, because
		// a single Drawable instance drawn by two views shares one set of bounds and one callback.
		buttonLine.setBackgroundDrawable(drawable.getConstantState() != null
				? drawable.getConstantState().newDrawable() : drawable);
	}

	public void setPositiveButton(String text, CustomDialogInterface.OnClickListener listener) {
		setButton(positiveBtn, BUTTON_POSITIVE, text, listener);
	}

	public void setNegativeButton(String text, CustomDialogInterface.OnClickListener listener) {
		setButton(negativeBtn, BUTTON_NEGATIVE, text, listener);
	}

	private void setButton(final Button btn, final int which, final String text,
			final CustomDialogInterface.OnClickListener listener) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(CustomDialog.this, which, text);
				}
				// The dialog closes after every button click, with or without a listener, so a
				// listener cannot keep it open.
				dismiss();
			}
		});
		// Checked after this button is made visible, so the separator appears when the second of
		// the two buttons is set.
		boolean both = positiveBtn.getVisibility() == View.VISIBLE && negativeBtn.getVisibility() == View.VISIBLE;
		buttonLine.setVisibility(both ? View.VISIBLE : View.GONE);
	}
}
