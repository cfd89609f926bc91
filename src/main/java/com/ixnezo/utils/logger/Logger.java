package com.ixnezo.utils.logger;

import android.util.Log;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

/**
 * Log wrapper that prefixes each message with the calling file, method and line.
 */
public class Logger {
	private boolean DEBUG = true;
	private String TAG;
	private SimpleDateFormat dateFormat = null;
	private FileOutputStream fileOutputStream = null;

	public Logger(String mTAG, boolean mDEBUG) {
		TAG = mTAG;
		// The global switch is read only here, so a later LoggerConfig.initLogger call does not
		// affect loggers already built.
		DEBUG = LoggerConfig.DEBUG_ALL && mDEBUG;
	}

	public void v(String msg) {
		if (DEBUG) {
			Log.v(TAG, buildMessage(msg));
		}
	}

	public void v(String msg, Throwable thr) {
		if (DEBUG) {
			Log.v(TAG, buildMessage(msg), thr);
		}
	}

	public void d(String msg) {
		if (DEBUG) {
			Log.d(TAG, buildMessage(msg));
		}
	}

	public void d(String msg, Throwable thr) {
		if (DEBUG) {
			Log.d(TAG, buildMessage(msg), thr);
		}
	}

	public void i(String msg) {
		if (DEBUG) {
			Log.i(TAG, buildMessage(msg));
		}
	}

	public void i(String msg, Throwable thr) {
		if (DEBUG) {
			Log.i(TAG, buildMessage(msg), thr);
		}
	}

	public void e(String msg) {
		if (DEBUG) {
			Log.e(TAG, buildMessage(msg));
		}
	}

	public void w(String msg) {
		if (DEBUG) {
			Log.w(TAG, buildMessage(msg));
		}
	}

	public void w(String msg, Throwable thr) {
		if (DEBUG) {
			Log.w(TAG, buildMessage(msg), thr);
		}
	}

	public void w(Throwable thr) {
		if (DEBUG) {
			Log.w(TAG, buildMessage(""), thr);
		}
	}

	public void e(String msg, Throwable thr) {
		if (DEBUG) {
			Log.e(TAG, buildMessage(msg), thr);
		}
	}
	
	

	protected String buildMessage(String msg) {
		// Frame 4 is the code that called the public log method. This holds only while
		// buildMessage is called directly from those methods; adding a wrapper layer shifts it to
		// the wrong frame.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
		String text = String.valueOf(caller.getFileName()).replace(".java", "") + "."
				+ caller.getMethodName() + "(" + caller.getLineNumber()
				+ "):" + msg;
		return text;
	}
}
