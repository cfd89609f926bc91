package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Builds state drawables / colours in code and shows or hides the soft keyboard.
 */
public class ViewUtils {

	/**
	 * Text colours by state: pressed, selected, focused, and normal for every other state.
	 */
	public static ColorStateList buildColorStateListDrawable(int pressed, int selected, int focused, int normal) {
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_pressed},
				new int[]{android.R.attr.state_selected},
				new int[]{android.R.attr.state_focused},
				new int[]{}};
		int[] colors = new int[]{pressed, selected, focused, normal};
		return new ColorStateList(states, colors);
	}

	/**
	 * Background by state: pressed, selected, focused, and normal for every other state; a null
	 * drawable leaves its state out.
	 */
	public static Drawable buildStateListDrawable(Drawable pressed, Drawable selected, Drawable focused, Drawable normal) {
		StateListDrawable sld = new StateListDrawable();
		if (pressed != null) {
			sld.addState(new int[]{android.R.attr.state_pressed}, pressed);
		}
		if (selected != null) {
			sld.addState(new int[]{android.R.attr.state_selected}, selected);
		}
		if (focused != null) {
			sld.addState(new int[]{android.R.attr.state_focused}, focused);
		}
		if (normal != null) {
			sld.addState(new int[]{}, normal);
		}
		return sld;
	}

	/**
	 * A rounded rectangle filled with solidColor, with a strokeWidth px border of strokeColor and
	 * corners of cornerRadius px.
	 */
	public static Drawable buildShapeStrokeDrawable(int solidColor, int strokeColor, int strokeWidth, int cornerRadius) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setColor(solidColor);
		gd.setStroke(strokeWidth, strokeColor);
		gd.setCornerRadius(cornerRadius);
		return gd;
	}

	/**
	 * Hides the soft keyboard shown for view (or for the activity's focused view).
	 */
	public static void tryHideSoftInput(Activity activity, View view) {
		if (activity == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		View v = view != null ? view : activity.getCurrentFocus();
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Focuses editText and shows the soft keyboard for it after delayMs milliseconds (the window
	 * must be up first).
	 */
	public static void tryShowSoftInput(final EditText editText, int delayMs) {
		if (editText == null) {
			return;
		}
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, delayMs);
	}
}
