/*
 * Wraps android.util.Log with a per-instance on/off switch and prefixes each message with the
 * calling file, method and line number. Every level method checks DEBUG and passes
 * buildMessage(msg) to the matching Log call.
 */
package com.ixnezo.utils.logger;

import android.util.Log;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

public class Logger {
	private boolean DEBUG = true;
	private String TAG;
	private SimpleDateFormat dateFormat = null;
	private FileOutputStream fileOutputStream = null;

	public Logger(String mTAG, boolean mDEBUG) {
		TAG = mTAG;
		// DEBUG_ALL is read only here, so a later LoggerConfig.initLogger call does not change
		// loggers that already exist.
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
		// The caller is the first frame after this class's own frames (ART adds a VMStack frame
		// before Thread.getStackTrace, the JVM does not). A frame may lack its file name.
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		int i = 0;
		while (i < trace.length - 1 && !trace[i].getClassName().equals(Logger.class.getName())) i++;
		while (i < trace.length - 1 && trace[i].getClassName().equals(Logger.class.getName())) i++;
		StackTraceElement caller = trace[i];
		String file = caller.getFileName() != null ? caller.getFileName() : caller.getClassName();
		String text = file.replace(".java", "") + "."
				+ caller.getMethodName() + "(" + caller.getLineNumber()
				+ "):" + msg;
		return text;
	}
}
