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
 * Tells the user something (for example why input was refused); its OK button closes it.
 */
public class NoticeDialog extends Dialog {

	private final TextView titleView;
	private final TextView contentView;

	/**
	 * @param title   title, or null for the default one
	 * @param content the message
	 */
	public NoticeDialog(Context context, String title, String content) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_notice, null);
		titleView = (TextView) root.findViewById(R.id.notice_dialog_title);
		contentView = (TextView) root.findViewById(R.id.notice_dialog_content);
		if (title != null) {
			titleView.setText(title);
		}
		contentView.setText(content);
		root.findViewById(R.id.notice_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(root);
		setCanceledOnTouchOutside(true);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}
	}

	public void setContent(String content) {
		contentView.setText(content);
	}
}
