/*
 * Stores phone-account users and locally added devices in a SQLite database, reached through one
 * lazily created shared instance. Every database access goes through db(context), which reuses a
 * single open helper and rebuilds it only when a different application context arrives. Phone
 * users are upserted by user name. A save marked current first clears the flag on all rows, so
 * get_current_user finds the newest flagged row. Local users are read back into UserInfo objects
 * and replayed into UserManager, and are written by update-then-insert using values taken from the
 * live device when it has them.
 */
package com.ixnezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;

import java.util.ArrayList;

/**
 * The app's user database:
 * - local_user: the devices added on this phone (user name = device SN, password, nickname,
 *   device SN and type), saved and restored by UserManager;
 * - phone_user: phone-account users, one of them marked as the current one.
 * All values go in as SQL parameters.
 */
public class SQLiteHelper {
	private static final String DB_NAME = "ihome_user.db";
	/**
	 * SQLiteOpenHelper runs onCreate only when the file has no schema yet, and calls onUpgrade
	 * only when this number is raised above the one stored in the file.
	 */
	private static final int DB_VERSION = 1;

	private static final String T_LOCAL = "local_user";
	private static final String T_PHONE = "phone_user";

	private static final String C_ID = "_id";
	private static final String C_USERNAME = "username";
	private static final String C_PASSWORD = "password";
	private static final String C_NICKNAME = "nickname";
	private static final String C_DEV_SN = "dev_sn";
	private static final String C_DEV_TYPE = "dev_type";
	private static final String C_DEV_EXT_TYPE = "dev_ext_type";
	private static final String C_USER_TYPE = "user_type";
	private static final String C_IS_CURRENT = "is_current";
	private static final String C_UPDATE_TIME = "update_time";

	/**
	 * Created by getInstance and shared by all callers, so they share one open helper and one
	 * lock.
	 */
	private static SQLiteHelper instance;

	/**
	 * The application context the current helper was built with; db() compares it by identity.
	 */
	private Context dbContext;
	private DbOpenHelper openHelper;

	private static class DbOpenHelper extends SQLiteOpenHelper {
		DbOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The _id column gives the insertion order that getLocalDevType reads back. username
			// is UNIQUE, so writers update first and insert only when no row matched.
			db.execSQL("CREATE TABLE " + T_LOCAL + " (" + C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ C_USERNAME + " TEXT NOT NULL UNIQUE, " + C_PASSWORD + " TEXT, " + C_NICKNAME + " TEXT, "
					+ C_DEV_SN + " INTEGER, " + C_DEV_TYPE + " INTEGER, " + C_DEV_EXT_TYPE + " INTEGER)");
			// Keyed by user name; is_current defaults to 0, so a row inserted without the flag is
			// not current.
			db.execSQL("CREATE TABLE " + T_PHONE + " (" + C_USERNAME + " TEXT PRIMARY KEY, " + C_PASSWORD
					+ " TEXT, " + C_USER_TYPE + " INTEGER, " + C_IS_CURRENT + " INTEGER DEFAULT 0, "
					+ C_UPDATE_TIME + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private SQLiteHelper() {
	}

	public static synchronized SQLiteHelper getInstance() {
		if (instance == null) {
			instance = new SQLiteHelper();
		}
		return instance;
	}

	/** The database of the context's application (opened again for a new application). */
	private synchronized SQLiteDatabase db(Context context) {
		// Activities of one app share the same application context, so they reuse one helper; a
		// context whose application context is null is used as it is.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A new application context closes the old helper before replacing it, so only one
		// connection stays open.
		if (openHelper == null || dbContext != app) {
			if (openHelper != null) {
				openHelper.close();
			}
			dbContext = app;
			openHelper = new DbOpenHelper(app);
		}
		return openHelper.getWritableDatabase();
	}

	// ====== phone users

	/**
	 * The current phone user (user name, password, type), or null.
	 */
	public synchronized UserInfo get_current_user(Context context) {
		// Picks rows flagged is_current=1, newest update_time first, limited to one row, so if
		// several rows carry the flag the most recently saved one wins.
		Cursor c = db(context).query(T_PHONE, null, C_IS_CURRENT + "=?", new String[]{"1"}, null, null,
				C_UPDATE_TIME + " DESC", "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			UserInfo user = new UserInfo();
			user.username = c.getString(c.getColumnIndexOrThrow(C_USERNAME));
			user.password = c.getString(c.getColumnIndexOrThrow(C_PASSWORD));
			// is_phone_user is true only when the stored type equals USER_TYPE_PHONE.
			user.is_phone_user = c.getInt(c.getColumnIndexOrThrow(C_USER_TYPE)) == UserInfo.USER_TYPE_PHONE;
			return user;
		} finally {
			c.close();
		}
	}

	/**
	 * Saves the user's name, password and type; with isCurrent it becomes the current user.
	 */
	public synchronized void update_or_insert_user(Context context, UserInfo user, boolean isCurrent, int userType) {
		if (user == null || TextUtils.isEmpty(user.username)) {
			return;
		}
		SQLiteDatabase db = db(context);
		// Clearing the flags and the upsert form one transaction. If either step throws,
		// endTransaction rolls both back and the previous current user keeps its flag.
		db.beginTransaction();
		try {
			if (isCurrent) {
				ContentValues clear = new ContentValues();
				clear.put(C_IS_CURRENT, 0);
				// Clears the flag on every row, this user's included; it is set again in cv below.
				db.update(T_PHONE, clear, null, null);
			}
			ContentValues cv = new ContentValues();
			cv.put(C_USERNAME, user.username);
			cv.put(C_PASSWORD, user.password);
			cv.put(C_USER_TYPE, userType);
			// Without isCurrent the flag is left out of cv, so an update keeps the row's flag and
			// an insert takes the default 0.
			if (isCurrent) {
				cv.put(C_IS_CURRENT, 1);
			}
			cv.put(C_UPDATE_TIME, System.currentTimeMillis());
			// update returns the number of rows changed; 0 means no row has this name, so a new
			// row is inserted. For example, saving "alice" twice inserts the first time and
			// updates the second.
			if (db.update(T_PHONE, cv, C_USERNAME + "=?", new String[]{user.username}) == 0) {
				db.insert(T_PHONE, null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// ====== local users

	/**
	 * The saved local users, as UserInfo with username, password, local_nickname, local_devsn,
	 * local_devtype and local_devExtType; empty when none.
	 */
	public synchronized ArrayList<UserInfo> getLocalDevType(Context context) {
		ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		// Ordered by _id, which keeps the order rows were first inserted, since updates keep their
		// id.
		Cursor c = db(context).query(T_LOCAL, null, null, null, null, null, C_ID + " ASC");
		try {
			while (c.moveToNext()) {
				UserInfo user = new UserInfo();
				user.username = c.getString(c.getColumnIndexOrThrow(C_USERNAME));
				user.password = c.getString(c.getColumnIndexOrThrow(C_PASSWORD));
				user.local_nickname = c.getString(c.getColumnIndexOrThrow(C_NICKNAME));
				user.local_devsn = c.getLong(c.getColumnIndexOrThrow(C_DEV_SN));
				user.local_devtype = c.getInt(c.getColumnIndexOrThrow(C_DEV_TYPE));
				user.local_devExtType = c.getInt(c.getColumnIndexOrThrow(C_DEV_EXT_TYPE));
				list.add(user);
			}
		} finally {
			c.close();
		}
		// An empty table gives an empty list, never null.
		return list;
	}

	/**
	 * Puts every saved local user into UserManager (which logs each in) with its saved
	 * nickname, SN and type.
	 */
	public void add_all_local_users(Context context) {
		UserManager manager = UserManager.sharedUserManager();
		for (UserInfo saved : getLocalDevType(context)) {
			// Rows without a user name or with a null password are skipped; an empty password
			// still passes.
			if (TextUtils.isEmpty(saved.username) || saved.password == null) {
				continue;
			}
			manager.addUser(saved.username, saved.password, saved.local_devtype);
			// saved is a fresh object built from the cursor, so the values go to the object
			// findUserByName returns; when it returns null, nothing is applied.
			UserInfo user = manager.findUserByName(saved.username);
			if (user != null) {
				// The stored nickname and SN only fill gaps in the live user, while type and
				// extended type always take the stored values.
				if (TextUtils.isEmpty(user.local_nickname)) {
					user.local_nickname = saved.local_nickname;
				}
				if (user.local_devsn == 0) {
					user.local_devsn = saved.local_devsn;
				}
				user.local_devtype = saved.local_devtype;
				user.local_devExtType = saved.local_devExtType;
			}
		}
	}

	public synchronized void del_all_localuser(Context context) {
		db(context).delete(T_LOCAL, null, null);
	}

	/**
	 * A null list does nothing, and null entries or entries without a user name are skipped. The
	 * whole batch is one transaction, so all rows are written or none are; a repeated name updates
	 * the row written earlier.
	 */
	public synchronized void insert_localuser(Context context, ArrayList<UserInfo> users) {
		if (users == null) {
			return;
		}
		SQLiteDatabase db = db(context);
		db.beginTransaction();
		try {
			for (UserInfo user : users) {
				if (user == null || TextUtils.isEmpty(user.username)) {
					continue;
				}
				ContentValues cv = localValues(user);
				if (db.update(T_LOCAL, cv, C_USERNAME + "=?", new String[]{user.username}) == 0) {
					db.insert(T_LOCAL, null, cv);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The same upsert as insert_localuser, for one row and without a transaction.
	 */
	public synchronized void update_localuser(Context context, UserInfo user) {
		if (user == null || TextUtils.isEmpty(user.username)) {
			return;
		}
		SQLiteDatabase db = db(context);
		ContentValues cv = localValues(user);
		if (db.update(T_LOCAL, cv, C_USERNAME + "=?", new String[]{user.username}) == 0) {
			db.insert(T_LOCAL, null, cv);
		}
	}

	/**
	 * What is saved of a local user: the device's own values when it has them, else the saved
	 * ones.
	 */
	private static ContentValues localValues(UserInfo user) {
		// Starts from the user's stored fields and overrides each with the device's value when it
		// is set. For example, a sub_type of 5 with ext_type 0xff saves type 5 and keeps the
		// stored extended type, while a sub_type of 0 or 0xff keeps both stored values.
		DevInfo dev = user.getMasterDeviceInfo();
		String nickname = user.local_nickname;
		long sn = user.local_devsn;
		int type = user.local_devtype;
		int extType = user.local_devExtType;
		if (dev != null) {
			if (!TextUtils.isEmpty(dev.nickname)) {
				nickname = dev.nickname;
			}
			if (dev.sn != 0) {
				sn = dev.sn;
			}
			if (dev.sub_type != 0 && dev.sub_type != 0xff) {
				type = dev.sub_type;
				if (dev.ext_type != 0xff) {
					extType = dev.ext_type;
				}
			}
		}
		// lookupUserDevSn is asked only when neither the device nor the stored value gives an SN.
		if (sn == 0) {
			sn = user.lookupUserDevSn();
		}
		ContentValues cv = new ContentValues();
		cv.put(C_USERNAME, user.username);
		cv.put(C_PASSWORD, user.password);
		cv.put(C_NICKNAME, nickname);
		cv.put(C_DEV_SN, sn);
		cv.put(C_DEV_TYPE, type);
		cv.put(C_DEV_EXT_TYPE, extType);
		return cv;
	}
}
