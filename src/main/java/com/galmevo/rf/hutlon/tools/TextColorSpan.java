/*
 * Wraps a string in a SpannableStringBuilder carrying one foreground colour span in the app's
 * history highlight colour.
 */
package com.galmevo.rf.hutlon.tools;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.airplug.R;

public class TextColorSpan {
	public static SpannableStringBuilder textViewSpan(Context context, String text, int beginIndex, int endIndex) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		ForegroundColorSpan hisUserid = new ForegroundColorSpan(context.getResources().getColor(
				R.color.history_highlight_color));
		// The span covers beginIndex up to, but not including, endIndex. The exclusive-exclusive
		// flag keeps text appended later, such as HistoryBiz's open-door suffix, uncoloured.
		builder.setSpan(hisUserid, beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
}
