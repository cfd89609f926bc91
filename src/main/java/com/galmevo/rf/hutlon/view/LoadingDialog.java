package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * The one "please wait" pop-up of the app (for example while logging in to a lock), shown in the
 * middle of a page. getInstance returns the shown pop-up while it is up, so any page can ask
 * whether it is showing and close it.
 */
public class LoadingDialog {

	private static LoadingDialog instance;

	private final Context context;
	private final PopupWindow popup;
	private final TextView textView;

	private LoadingDialog(Context context) {
		this.context = context;
		View content = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		textView = (TextView) content.findViewById(R.id.loading_dialog_text);
		popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		// Not focusable: the page keeps its keys, so BACK can close the pop-up through the page.
		popup.setFocusable(false);
		popup.setOutsideTouchable(false);
	}

	public static synchronized LoadingDialog getInstance(Context context) {
		if (instance == null || (instance.context != context && !instance.isShowing())) {
			instance = new LoadingDialog(context);
		}
		return instance;
	}

	public void setLoadingTxt(int resId) {
		textView.setText(context.getString(resId));
	}

	/** Shows the pop-up in the middle of the parent's window. */
	public void show(final View parent) {
		if (parent == null || popup.isShowing()) {
			return;
		}
		if (parent.getWindowToken() == null) {
			// Not attached yet: show once the page is laid out.
			parent.post(new Runnable() {
				@Override
				public void run() {
					if (parent.getWindowToken() != null && !popup.isShowing()) {
						popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
					}
				}
			});
			return;
		}
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public boolean isShowing() {
		return popup.isShowing();
	}

	public void dismiss() {
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}
}
