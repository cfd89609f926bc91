/*
 * Inflates a progress layout into a title-less dialog with a transparent window and exposes only
 * its message text; touches outside the dialog do not close it.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * A busy indicator with a message, shown while a request runs.
 */
public class CustomProgressBarDialog extends Dialog {

	private final TextView msgView;

	public CustomProgressBarDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_custom_progress, null);
		msgView = (TextView) root.findViewById(R.id.custom_progress_msg);
		setContentView(root);
		setCanceledOnTouchOutside(false);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}
	}

	public void setMsg(String msg) {
		msgView.setText(msg);
	}
}
