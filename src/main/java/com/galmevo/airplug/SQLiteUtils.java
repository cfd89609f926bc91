package com.galmevo.airplug;

import android.content.Context;

import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.SQLiteHelper;

/**
 * Phone-user access for the pages; the same database and current user as SQLiteHelper.
 */
public class SQLiteUtils {

	public static UserInfo get_current_user(Context context) {
		return SQLiteHelper.getInstance().get_current_user(context);
	}

	/**
	 * Saves the user; with isCurrent it becomes the current user.
	 */
	public static void update_or_insert_user(Context context, UserInfo user, boolean isCurrent, int userType) {
		SQLiteHelper.getInstance().update_or_insert_user(context, user, isCurrent, userType);
	}
}
