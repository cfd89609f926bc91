package com.ixnezo.utils.screen;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp / px / sp conversions.
 */
public class ScreenUtil {

	/** scaledDensity noted by initTextSizeTable, used by getTextSp. */
	private static float textScale = 0;

	private static DisplayMetrics metrics(Context context) {
		if (context != null) {
			return context.getResources().getDisplayMetrics();
		}
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int dp2px(Context context, float dp) {
		return (int) (dp * metrics(context).density + 0.5f);
	}

	public static int px2dp(Context context, float px) {
		return (int) (px / metrics(context).density + 0.5f);
	}

	public static int px2sp(Context context, float px) {
		return (int) (px / metrics(context).scaledDensity + 0.5f);
	}

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/**
	 * Height of the status bar in pixels, 0 when the system does not define one.
	 */
	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			return res.getDimensionPixelSize(id);
		}
		return 0;
	}

	/**
	 * Notes the text scale of the screen for getTextSp.
	 */
	public static void initTextSizeTable(Context context) {
		textScale = metrics(context).scaledDensity;
	}

	/**
	 * Text size in sp that shows px pixels high.
	 */
	public static float getTextSp(int px) {
		float scale = textScale > 0 ? textScale : Resources.getSystem().getDisplayMetrics().scaledDensity;
		if (scale <= 0) {
			return px;
		}
		return px / scale;
	}
}
