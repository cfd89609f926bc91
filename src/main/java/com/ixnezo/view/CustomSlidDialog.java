package com.ixnezo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.ActivityManagement;

/**
 * The app's dialog that slides up from the bottom of the screen: an optional title, a body
 * (message, input field, icon list or any view) and up to two buttons. The static factories
 * build the kinds the pages use.
 */
public class CustomSlidDialog extends Dialog {

	/** A click on one entry of setIconItems; item is the entry's label. */
	public interface CustomSlidDialogItemOnClickListener {
		public void onItemClick(CustomSlidDialog dialog, String item, int which);
	}

	private final LinearLayout rootView;
	private final TextView titleView;
	private final View titleLine;
	private final FrameLayout body;
	private final TextView msgView;
	private final EditText editView;
	private final ListView listView;
	private final View buttonLine;
	private final LinearLayout buttonBar;
	private final Button negativeBtn;
	private final Button positiveBtn;
	private final View buttonDivider;

	private int editInputType = -1;
	private Integer imageFilterColor;
	private Integer itemTextColor;

	public CustomSlidDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_custom_slid, null);
		titleView = (TextView) rootView.findViewById(R.id.custom_slid_dialog_title);
		titleLine = rootView.findViewById(R.id.custom_slid_dialog_title_line);
		body = (FrameLayout) rootView.findViewById(R.id.custom_slid_dialog_body);
		msgView = (TextView) rootView.findViewById(R.id.custom_slid_dialog_msg);
		editView = (EditText) rootView.findViewById(R.id.custom_slid_dialog_edit);
		listView = (ListView) rootView.findViewById(R.id.custom_slid_dialog_list);
		buttonLine = rootView.findViewById(R.id.custom_slid_dialog_line);
		buttonBar = (LinearLayout) rootView.findViewById(R.id.custom_slid_dialog_buttons);
		negativeBtn = (Button) rootView.findViewById(R.id.custom_slid_dialog_negative);
		positiveBtn = (Button) rootView.findViewById(R.id.custom_slid_dialog_positive);
		buttonDivider = rootView.findViewById(R.id.custom_slid_dialog_btn_line);
		super.setContentView(rootView);

		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		refreshButtons();
	}

	// ------------------------------------------------------------------ factories

	/** A message dialog in the app's default look. */
	public static CustomSlidDialog msgDefualtDialog(Context activity) {
		CustomSlidDialog dialog = msgDialog(activity);
		int color = activity.getResources().getColor(R.color.main_color);
		dialog.setTitleTextColor(color);
		dialog.setTitleLineColor(color);
		dialog.setButtonTextColor(activity.getResources().getColor(R.color.strip_text));
		return dialog;
	}

	/** A plain message dialog: set its title, message and buttons. */
	public static CustomSlidDialog msgDialog(Context activity) {
		CustomSlidDialog dialog = new CustomSlidDialog(activity);
		dialog.showBody(dialog.msgView);
		return dialog;
	}

	/** A dialog with one input field; read it with getTypeString(). */
	public static CustomSlidDialog editDialog(Context activity) {
		CustomSlidDialog dialog = new CustomSlidDialog(activity);
		dialog.showBody(dialog.editView);
		return dialog;
	}

	/** Asks how to log in to the lock: by face or by the admin password (buttons by the caller). */
	public static CustomSlidDialog FaceDetectDialog(Context activity) {
		CustomSlidDialog dialog = msgDefualtDialog(activity);
		dialog.setMsg(activity.getString(R.string.base_face_detect_msg));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/** Waits for a fingerprint; the caller sets the message and buttons and dismisses it. */
	public static CustomSlidDialog FingerPrintDialog(Context activity) {
		CustomSlidDialog dialog = msgDefualtDialog(activity);
		dialog.setMsg(activity.getString(R.string.base_fingerprint_msg));
		// Closed by the identify callbacks or the buttons only.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** Asks before quitting the app; OK exits. */
	public static CustomSlidDialog msgQuitDialog(final Activity activity) {
		return confirmDialog(activity, activity.getString(R.string.base_quit_title),
				activity.getString(R.string.base_quit_msg), new Runnable() {
			@Override
			public void run() {
				ActivityManagement.getInstance().AppExit(activity, false);
			}
		});
	}

	/** Asks before rebooting the device with this handle (sn as shown in the title). */
	public static CustomSlidDialog msgDevRebootDialog(final Activity activity, final int handle, String snShow) {
		return confirmDialog(activity, activity.getString(R.string.base_reboot_title, snShow),
				activity.getString(R.string.base_reboot_msg), new Runnable() {
			@Override
			public void run() {
				int ret = CLib.ClDevReboot(handle);
				if (ret != 0) {
					CLib.showRSErro(activity, ret);
				}
			}
		});
	}

	/** A message with Cancel and OK; OK closes the dialog, then runs onOk. */
	private static CustomSlidDialog confirmDialog(Activity activity, String title, String msg, final Runnable onOk) {
		final CustomSlidDialog dialog = msgDefualtDialog(activity);
		dialog.setTitle(title);
		dialog.setMsg(msg);
		dialog.setNegativeButton(activity.getString(R.string.base_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(activity.getString(R.string.base_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onOk.run();
			}
		});
		return dialog;
	}

	/** A dialog showing only the given view, heightPx tall. */
	public static CustomSlidDialog viewDialog(Context activity, View view, int heightPx) {
		CustomSlidDialog dialog = new CustomSlidDialog(activity);
		dialog.setContentView(view);
		dialog.setDialogRealHeight(heightPx);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	// ------------------------------------------------------------------ body

	private void showBody(View part) {
		for (int i = 0; i < body.getChildCount(); i++) {
			View child = body.getChildAt(i);
			child.setVisibility(child == part ? View.VISIBLE : View.GONE);
		}
	}

	/** Puts the view in the body in place of the message, input or list. */
	@Override
	public void setContentView(View view) {
		for (int i = body.getChildCount() - 1; i >= 0; i--) {
			View child = body.getChildAt(i);
			if (child != msgView && child != editView && child != listView) {
				body.removeViewAt(i);
			}
		}
		body.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		showBody(view);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, body, false));
	}

	public void setMsg(String msg) {
		msgView.setText(msg);
		if (editView.getVisibility() != View.VISIBLE && listView.getVisibility() != View.VISIBLE) {
			showBody(msgView);
		}
	}

	/** Message text size in sp. */
	public void setMsgSize(int sp) {
		msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}

	/** Gives the message room for a few lines; returns this dialog. */
	public CustomSlidDialog setMsgHeight() {
		msgView.setMinHeight(getContext().getResources().getDimensionPixelSize(R.dimen.base_dialog_item_height) * 2);
		return this;
	}

	/** Height of the whole dialog in px. */
	public void setDialogRealHeight(int heightPx) {
		Window window = getWindow();
		if (window != null) {
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, heightPx);
		}
		ViewGroup.LayoutParams lp = rootView.getLayoutParams();
		if (lp != null) {
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			rootView.setLayoutParams(lp);
		}
	}

	public void setDialogBackgound(Drawable drawable) {
		rootView.setBackgroundDrawable(drawable);
	}

	// ------------------------------------------------------------------ title

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		int v = title == null ? View.GONE : View.VISIBLE;
		titleView.setVisibility(v);
		titleLine.setVisibility(v);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getText(titleId));
	}

	public void setTitleTextColor(int color) {
		titleView.setTextColor(color);
	}

	public void setTitleSize(float size, int unit) {
		titleView.setTextSize(unit, size);
	}

	public void setTitleLineColor(int color) {
		titleLine.setBackgroundColor(color);
	}

	/** Colour of the lines above and between the buttons. */
	public void setLineColor(int color) {
		buttonLine.setBackgroundColor(color);
		buttonDivider.setBackgroundColor(color);
	}

	// ------------------------------------------------------------------ buttons

	public void setPositiveButton(String text, final View.OnClickListener listener) {
		setButton(positiveBtn, text, listener);
	}

	public void setNegativeButton(String text, final View.OnClickListener listener) {
		setButton(negativeBtn, text, listener);
	}

	private void setButton(Button btn, String text, final View.OnClickListener listener) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the button just closes the dialog.
				if (listener != null) {
					listener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		refreshButtons();
	}

	private void refreshButtons() {
		boolean pos = positiveBtn.getVisibility() == View.VISIBLE;
		boolean neg = negativeBtn.getVisibility() == View.VISIBLE;
		buttonDivider.setVisibility(pos && neg ? View.VISIBLE : View.GONE);
		buttonBar.setVisibility(pos || neg ? View.VISIBLE : View.GONE);
		buttonLine.setVisibility(pos || neg ? View.VISIBLE : View.GONE);
	}

	public void setButtonTextColor(int color) {
		positiveBtn.setTextColor(color);
		negativeBtn.setTextColor(color);
	}

	public void setButtonTextColor(ColorStateList colors) {
		if (colors == null) {
			return;
		}
		positiveBtn.setTextColor(colors);
		negativeBtn.setTextColor(colors);
	}

	public void setPositiveButtonBg(int resId) {
		positiveBtn.setBackgroundResource(resId);
	}

	public void setNegativeButtonBg(int resId) {
		negativeBtn.setBackgroundResource(resId);
	}

	// ------------------------------------------------------------------ input

	public EditText getEditView() {
		return editView;
	}

	public void setEditText(String text) {
		editView.setText(text);
		editView.setSelection(editView.getText().length());
	}

	public void setEditHintText(String hint) {
		editView.setHint(hint);
	}

	public void setEditInputType(int type) {
		editInputType = type;
		editView.setInputType(type);
	}

	/** Readies the field for typing: input type, cursor at the end, keyboard up when shown. */
	public void initEditInputType() {
		if (editInputType != -1) {
			editView.setInputType(editInputType);
		}
		editView.setSelection(editView.getText().length());
		editView.requestFocus();
		Window window = getWindow();
		if (window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	public void setEditTextColor(int color) {
		editView.setTextColor(color);
	}

	public void setEditMaxLength(int maxLength) {
		if (maxLength > 0) {
			editView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
	}

	public void addEditTextWatcher(EditTextWatcher watcher) {
		if (watcher == null) {
			return;
		}
		if (watcher.getEditText() == null) {
			watcher.setEditText(editView, getContext().getString(R.string.base_text_too_long));
		}
		editView.addTextChangedListener(watcher);
	}

	/** The text typed into the input field. */
	public String getTypeString() {
		return editView.getText().toString();
	}

	// ------------------------------------------------------------------ icon list

	/** Shows a list of labelled icons; a tap passes the label to the listener. */
	public void setIconItems(final String[] items, final int[] icons, final CustomSlidDialogItemOnClickListener listener) {
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items == null ? 0 : items.length;
			}

			@Override
			public Object getItem(int position) {
				return items[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null) {
					v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_slid_item, parent, false);
				}
				ImageView icon = (ImageView) v.findViewById(R.id.custom_slid_item_icon);
				TextView text = (TextView) v.findViewById(R.id.custom_slid_item_text);
				if (icons != null && position < icons.length && icons[position] != 0) {
					icon.setImageResource(icons[position]);
					icon.setVisibility(View.VISIBLE);
					if (imageFilterColor != null) {
						icon.setColorFilter(imageFilterColor, PorterDuff.Mode.SRC_ATOP);
					} else {
						icon.clearColorFilter();
					}
				} else {
					icon.setVisibility(View.GONE);
				}
				text.setText(items[position]);
				if (itemTextColor != null) {
					text.setTextColor(itemTextColor);
				}
				return v;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onItemClick(CustomSlidDialog.this, items[position], position);
				}
			}
		});
		showBody(listView);
	}

	/** Tint of the icons of setIconItems. */
	public void setImageFilterColor(int color) {
		imageFilterColor = color;
		refreshList();
	}

	/** Text colour of the entries of setIconItems. */
	public void setItemTextColor(int color) {
		itemTextColor = color;
		refreshList();
	}

	private void refreshList() {
		if (listView.getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	// ------------------------------------------------------------------ wheel

	/**
	 * A picker body for the dialog: wheel1 holds the items (set its adapter and current item); read
	 * the choice with wheel1.getCurrentItems().
	 */
	public static class WheelViewDialogAttach extends LinearLayout {

		public final WheelView wheel1;

		public WheelViewDialogAttach(Context context, AttributeSet attrs) {
			super(context, attrs);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			wheel1 = new WheelView(context);
			wheel1.setVisibility(View.GONE);
			addView(wheel1, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}

		/** How many items the wheels show at once. */
		public void initWheelVisibleItems(int count) {
			wheel1.setVisibleItems(count);
		}
	}
}
