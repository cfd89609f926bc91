package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * The app's colour style: 0 cold (the main blue), 1 warm (orange). Pages call the set* methods
 * to give buttons, list rows and inputs the pressed/normal look of the style in use.
 */
public class AppStyleManager {
	public static final int STYLE_COLD = 0;
	public static final int STYLE_WARM = 1;

	private static final int WARM_COLOR = 0xffef7d22;

	/** The style in use; set once per start from Config.getAppStyle(). */
	public static int appStyle = STYLE_COLD;

	public static void setBaseThemeType(int style) {
		appStyle = (style == STYLE_WARM) ? STYLE_WARM : STYLE_COLD;
	}

	/** The style colour as an ARGB value. */
	public static int getStyleRGBColor(Context ctx) {
		if (appStyle == STYLE_WARM) {
			return WARM_COLOR;
		}
		return ctx.getResources().getColor(R.color.main_color);
	}

	/** The style colour, darker, for pressed states. */
	private static int pressedColor(Context ctx) {
		int c = getStyleRGBColor(ctx);
		return Color.argb(Color.alpha(c), Color.red(c) * 4 / 5, Color.green(c) * 4 / 5, Color.blue(c) * 4 / 5);
	}

	/**
	 * Start page: full screen, no status bar.
	 */
	public static void setStartPageStyle(Activity activity, String language) {
		if (activity == null) {
			return;
		}
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private static Drawable roundRect(int color, float radius) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(radius);
		return d;
	}

	private static StateListDrawable selector(Drawable pressed, Drawable disabled, Drawable normal) {
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[]{android.R.attr.state_pressed}, pressed);
		if (disabled != null) {
			sld.addState(new int[]{-android.R.attr.state_enabled}, disabled);
		}
		sld.addState(new int[]{}, normal);
		return sld;
	}

	/**
	 * Filled buttons in the style colour (grey when disabled), white text.
	 */
	public static void setBtnClickSelectorStyle(Context ctx, View... views) {
		if (views == null) {
			return;
		}
		float radius = MyUtils.dip2px(ctx, 4);
		int grey = ctx.getResources().getColor(R.color.read_gray);
		for (View v : views) {
			if (v == null) {
				continue;
			}
			v.setBackgroundDrawable(selector(roundRect(pressedColor(ctx), radius), roundRect(grey, radius),
					roundRect(getStyleRGBColor(ctx), radius)));
			if (v instanceof TextView) {
				((TextView) v).setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * Outlined button: style-coloured border and text, filled when pressed.
	 */
	public static void setBtnClickSelectorStyleV2(Context ctx, Button btn) {
		if (btn == null) {
			return;
		}
		float radius = MyUtils.dip2px(ctx, 4);
		int stroke = MyUtils.dip2px(ctx, 1);
		int color = getStyleRGBColor(ctx);
		GradientDrawable normal = new GradientDrawable();
		normal.setColor(Color.TRANSPARENT);
		normal.setStroke(stroke, color);
		normal.setCornerRadius(radius);
		GradientDrawable disabled = new GradientDrawable();
		disabled.setColor(Color.TRANSPARENT);
		disabled.setStroke(stroke, ctx.getResources().getColor(R.color.read_gray));
		disabled.setCornerRadius(radius);
		btn.setBackgroundDrawable(selector(roundRect(color, radius), disabled, normal));
		int[][] states = new int[][]{{android.R.attr.state_pressed}, {-android.R.attr.state_enabled}, {}};
		int[] colors = new int[]{Color.WHITE, ctx.getResources().getColor(R.color.read_gray), color};
		btn.setTextColor(new ColorStateList(states, colors));
	}

	/**
	 * White rows that turn light grey when pressed.
	 */
	public static void setClickWhiteSelectorStyle(Context ctx, View v) {
		if (v == null) {
			return;
		}
		v.setBackgroundDrawable(selector(new ColorDrawable(ctx.getResources().getColor(R.color.smoke_white)), null,
				new ColorDrawable(Color.WHITE)));
	}

	/**
	 * Device list rows: transparent, a light tint of the style colour when pressed.
	 */
	public static void setListItemClickSelectorStyle(Context ctx, View v) {
		if (v == null) {
			return;
		}
		int c = getStyleRGBColor(ctx);
		int tint = Color.argb(0x33, Color.red(c), Color.green(c), Color.blue(c));
		v.setBackgroundDrawable(selector(new ColorDrawable(tint), null, new ColorDrawable(Color.TRANSPARENT)));
	}

	/**
	 * Menu rows: white, the style colour when pressed.
	 */
	public static void setMenuItemClickSelectorStyle(Context ctx, View v) {
		if (v == null) {
			return;
		}
		v.setBackgroundDrawable(selector(new ColorDrawable(getStyleRGBColor(ctx)), null, new ColorDrawable(Color.WHITE)));
	}

	/**
	 * Inputs: text in dark grey, hints in light grey, the cursor handle and links in the style
	 * colour.
	 */
	public static void setEditTextStyle(Context ctx, View... views) {
		if (views == null) {
			return;
		}
		int color = getStyleRGBColor(ctx);
		for (View v : views) {
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				tv.setHighlightColor(Color.argb(0x55, Color.red(color), Color.green(color), Color.blue(color)));
				tv.setLinkTextColor(color);
				tv.setHintTextColor(ctx.getResources().getColor(R.color.read_gray));
				tv.setTextColor(ctx.getResources().getColor(R.color.dialog_text_gray));
			}
		}
	}
}
