/*
 * Builds the coloured text for one history line: it picks a highlight range from the user's
 * creator id and the record's name type, asks TextColorSpan for the span, then appends the
 * open-door text.
 */
package com.galmevo.rf.hutlon.biz;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.ixnezo.clib.HtlUserManageStat;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.tools.TextColorSpan;
import com.galmevo.rf.hutlon.ui.HutlonHistory;

public class HistoryBiz {

	private Context context;

	public HistoryBiz(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Returns null when user is null, and an empty builder when create_id is non-zero but
	 * usernameType matches neither case.
	 */
	public SpannableStringBuilder userColorSpan(HutlonHistory htlHistory, HtlUserManageStat user) {
		SpannableStringBuilder builder = null;
		if (null != user) {
			int beginIndex = user.name.length();
			builder = new SpannableStringBuilder();
			if (0 == user.create_id) {
				// A zero creator id gives a zero-length span at 0, so the name shows uncoloured
				// and nothing is appended.
				builder = TextColorSpan.textViewSpan(context, htlHistory.name, 0, 0);
			} else {
				switch (htlHistory.usernameType) {
				case 65537:
					// Colours only what follows the user's name: with user.name "ab" and history
					// name "abcde" the span runs from 2 to 5, covering "cde". The history name
					// must be at least as long as user.name, or setSpan throws.
					builder = TextColorSpan.textViewSpan(context, htlHistory.name, beginIndex,
							htlHistory.name.length());
					builder.append(context.getResources().getString(R.string.hutlon_opendoor));
					break;
				case 65538:
					// Colours the whole history name.
					builder = TextColorSpan.textViewSpan(context, htlHistory.name, 0, htlHistory.name.length());
					builder.append(context.getResources().getString(R.string.hutlon_opendoor));
					break;
				default:
					break;
				}
			}
		}
		return builder;
	}
}
