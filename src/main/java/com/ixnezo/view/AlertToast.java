package com.ixnezo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short messages for the user. One toast is kept so that a new message replaces the one still on
 * screen instead of queueing behind it. Calls from other threads are posted to the main thread.
 */
public class AlertToast {

	private static Toast toast;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** A long toast near the bottom. */
	public static void showAlert(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG, false);
	}

	/** A long toast in the middle of the screen. */
	public static void showAlertCenter(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG, true);
	}

	/** A short toast near the bottom. */
	public static void showShortAlert(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT, false);
	}

	private static void show(final Context context, final String msg, final int duration, final boolean center) {
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					show(context, msg, duration, center);
				}
			});
			return;
		}
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), msg, duration);
		if (center) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
}
