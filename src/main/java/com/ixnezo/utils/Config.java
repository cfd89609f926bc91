/*
 * Config holds the app's settings in one shared object tied to the application context.
 * getInstance(Context) replaces that object whenever it is given a different application context,
 * and getInstance() builds one from CLibApplication's context. Building it opens the "iHome"
 * preferences and passes the stored language to LanguageManager, so the stored choice is in force
 * before any page asks for it. User settings are read from the preferences on every call, each
 * with its own default. Feature flags, vendor strings, the SDK info, the banner interface and the
 * skin live only in memory and are lost when the object is replaced.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.ixnezo.clib.CLibInfo;
import com.ixnezo.devtype.DevTypeHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.skin.Skin;
import com.ixnezo.view.MoreMenu;
import com.galmevo.airplug.CLibApplication;

import java.util.Locale;
import java.util.UUID;

/**
 * App-wide settings. The feature flags are plain fields that the app's device-type helper sets
 * at start-up (DevTypeHelper.setConfig); the user's settings are kept in the "iHome" preferences
 * and every setter writes them at once.
 */
public class Config {
	/** Preferences shared with the pages (BaseActivity.ihomePref). */
	public static final String PREF_NAME = "iHome";

	/**
	 * These strings are the stored preference names; renaming one makes values saved under the old
	 * name unreadable, and the getters then return their defaults.
	 */
	private static final String KEY_LANGUAGE = "language";
	private static final String KEY_APP_STYLE = "app_style";
	private static final String KEY_PHONE_USER = "v3_phone_user";
	private static final String KEY_CUR_COMMUNITY = "linkage_cur_community_id";
	private static final String KEY_FACE = "facedetector_enable";
	private static final String KEY_FINGERPRINT = "fingerprint_enable";
	/**
	 * Keys ending in "_" are prefixes: the caller's key, serial or user name is appended, e.g.
	 * KEY_HTL_ADMIN_PWD with sn 42 gives "htl_admin_pwd_42".
	 */
	private static final String KEY_GUIDED = "guided_";
	private static final String KEY_GW_NEW_DEV_ALERT = "gw_new_dev_alert";
	private static final String KEY_HTL_ADMIN_PWD = "htl_admin_pwd_";
	private static final String KEY_HTL_ADMIN_TIME = "htl_admin_time_";
	private static final String KEY_LINKAGE_USER = "linkage_user";
	private static final String KEY_LINKAGE_USER_PWD = "linkage_user_pwd_";
	private static final String KEY_LINKAGE_FIRST_RUN = "linkage_first_run";
	private static final String KEY_PUSH = "push_enable_";
	private static final String KEY_SOUND = "sound_enable";
	private static final String KEY_VIBRATE = "vibrate_enable";
	private static final String KEY_TEMP_UNIT = "temp_unit";
	private static final String KEY_UPDATE_ALERT = "update_alert";
	private static final String KEY_USER_PASS = "user_pass";
	private static final String KEY_EXIT_SAFELY = "exit_safely";
	private static final String KEY_SHOW_GUIDE = "show_guide";
	private static final String KEY_UNIQUE_ID = "unique_id";

	/**
	 * The only two values setTempUnit stores under KEY_TEMP_UNIT.
	 */
	public static final int TEMP_UNIT_CENTIGRADE = 1;
	public static final int TEMP_UNIT_FAHRENHEIT = 2;

	/**
	 * Same numbers as AppStyleManager.STYLE_COLD and STYLE_WARM; getAppStyle returns what was
	 * stored without checking it.
	 */
	public static final int APP_STYLE_COLD = 0;
	public static final int APP_STYLE_WARM = 1;

	// ====== face cloud account (the same values as the face login package)
	public static String groupID = com.galmevo.rf.hutlon.baidufacelogin.Config.groupID;
	public static String apiKey = com.galmevo.rf.hutlon.baidufacelogin.Config.apiKey;
	public static String secretKey = com.galmevo.rf.hutlon.baidufacelogin.Config.secretKey;
	public static String licenseID = com.galmevo.rf.hutlon.baidufacelogin.Config.licenseID;
	public static String licenseFileName = com.galmevo.rf.hutlon.baidufacelogin.Config.licenseFileName;

	/**
	 * Supplies the images and links of the device list's banner.
	 */
	public interface ListBannerImgCustomInterface {
		String[] getWebUrls(Context ctx);

		int[] getImgResIds(Context ctx);
	}

	/**
	 * Replaced by getInstance(Context) when another application context arrives, which resets
	 * every in-memory field below to its default.
	 */
	private static Config instance;

	/**
	 * The application context where one exists, so the shared object does not keep a single page
	 * alive.
	 */
	private final Context appContext;
	private final SharedPreferences pref;

	// ====== feature flags (set by the device-type helper)
	public boolean is_support_phone = false;
	/**
	 * These are only defaults until the device-type helper sets them; they are never saved, so a
	 * replaced Config starts from these values again.
	 */
	public boolean is_huton_expo = false;
	public boolean is_support_group = false;
	public boolean is_support_hutlon_custom = false;
	public boolean is_support_linkage = false;
	public boolean is_support_set_support_dev = false;
	public boolean is_copy_no_support_dev = false;
	public boolean is_expo = false;
	public boolean is_support_add_guide = true;
	public boolean is_support_auto_jump = false;
	public boolean is_support_background = false;
	public boolean is_support_banner = true;
	public boolean is_support_scan_invite = false;
	public boolean is_support_sliding_left_menu_list = false;
	public boolean is_support_history = false;
	public boolean supportFAQ = false;
	public boolean is_support_chinese = true;
	public boolean is_support_temp_set = false;
	public boolean use_local_about = false;
	public boolean isGoogleType = false;
	public boolean is_wujia_list_in_tab_page = false;
	/** Whether the OEM build uses its own theme (setOEMAppTheme). */
	public boolean is_oem_app_theme = false;

	/** Set once the device SDK has been initialised in this process. */
	public boolean isClibInit = false;

	/**
	 * isWujia compares against this same default, so it is true until setOEMAppVendor sets another
	 * vendor.
	 */
	public String airplug_vendorid = "ixnezo";
	public String airplug_apptype = "public";
	public int clib_app_type = 0;

	/** The same object as LanguageManager.getInstance(). */
	public LanguageManager languageManager = LanguageManager.getInstance();
	public ListBannerImgCustomInterface bannerImgCustomInterface;
	public Skin Skin;

	private CLibInfo clibInfo;

	private Config(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		pref = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// A new process (or a new application object) starts from the stored choice.
		languageManager.setCurLanguage(pref.getString(KEY_LANGUAGE, null));
	}

	/**
	 * A null context does not replace anything: the existing object is returned, or one is built
	 * from CLibApplication's context.
	 */
	public static synchronized Config getInstance(Context context) {
		if (context == null) {
			return getInstance();
		}
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Compared by identity, so a new application object gets a fresh Config and any flags set
		// on the old one are not carried over.
		if (instance == null || instance.appContext != app) {
			instance = new Config(app);
		}
		return instance;
	}

	/**
	 * Throws IllegalStateException if no Config exists yet and CLibApplication has no context.
	 */
	public static synchronized Config getInstance() {
		if (instance == null) {
			Context ctx = CLibApplication.getAppContext();
			if (ctx == null) {
				throw new IllegalStateException("Config used before the application was created");
			}
			instance = new Config(ctx);
		}
		return instance;
	}

	/**
	 * An id of this installation: made once and kept in the preferences.
	 */
	public static synchronized String getUniqueID(Context context) {
		// Reads the preferences directly rather than through instance, so this works before any
		// Config has been built.
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_UNIQUE_ID, null);
		// A missing or empty id is replaced by a random UUID with its dashes removed, which gives
		// 32 hex characters; the lock on this method stops two callers in the process from making
		// different ids.
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_UNIQUE_ID, id).apply();
		}
		return id;
	}

	// ====== OEM set-up
	public void setOEMAppVendor(String vendor) {
		// A null vendor keeps the current one.
		if (vendor != null) {
			airplug_vendorid = vendor;
		}
	}

	public void setOEMAppType(String type) {
		if (type != null) {
			airplug_apptype = type;
		}
	}

	public void setOEMAppTheme(boolean isOemTheme) {
		is_oem_app_theme = isOemTheme;
	}

	public boolean isWujia() {
		return "ixnezo".equals(airplug_vendorid);
	}

	public boolean isWujiaListInTabPage() {
		return is_wujia_list_in_tab_page;
	}

	/**
	 * True when the app's device-type helper knows this sub/ext type.
	 */
	public boolean isAppSupportDevice(int subType, int extType) {
		// Returns false while no device-type helper has been registered in ShareData.
		DevTypeHelper helper = ShareData.getDevTypeCallback();
		return helper != null && helper.isSupportDev(subType, extType);
	}

	/**
	 * The device list hands its more menu here before the last items: the app's own entries
	 * (system settings, help) are added.
	 */
	public void setListMoreMenu(MoreMenu menu) {
		if (menu != null) {
			menu.add(MoreMenu.ItemId.SETTINGS);
			menu.add(MoreMenu.ItemId.HELP);
		}
	}

	// ====== SDK
	public CLibInfo getCLibInfo() {
		return clibInfo;
	}

	public void setCLibInfo(CLibInfo info) {
		clibInfo = info;
	}

	// ====== user mode
	public boolean getAirPlugIsPhoneUser() {
		// Phone-user mode needs both the build flag and the stored choice; with is_support_phone
		// false, a stored true is ignored.
		return is_support_phone && isPrefPhoneUser();
	}

	public boolean isPrefPhoneUser() {
		return pref.getBoolean(KEY_PHONE_USER, false);
	}

	public void setPrefPhoneUser(boolean isPhoneUser) {
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so the getters see a new value straight away.
		pref.edit().putBoolean(KEY_PHONE_USER, isPhoneUser).apply();
	}

	// ====== language
	public String getLanguage() {
		return languageManager.getCurLanguageCode();
	}

	/**
	 * Stores the user's choice ("zh", "en", "fr"); isLanguage follows it at once.
	 */
	public void setLanguage(String code) {
		// An unknown code returns here, so nothing is stored and the language in use stays.
		LanguageManager.LanguageId id = LanguageManager.LanguageId.fromCode(code);
		if (id == null) {
			return;
		}
		// Stored as id.getCode(), the form the constructor later hands back to setCurLanguage.
		pref.edit().putString(KEY_LANGUAGE, id.getCode()).apply();
		languageManager.setCurLanguage(id.getCode());
	}

	/**
	 * Puts the locale of the language into the resources of the given context (and of the
	 * application) and returns its code. An unsupported code leaves the language in use.
	 */
	@SuppressWarnings("deprecation")
	public String switchLanguage(String code, Context context) {
		LanguageManager.LanguageId id = LanguageManager.LanguageId.fromCode(code);
		// Unknown or unsupported codes fall back to the current language, so the returned code can
		// differ from the argument, e.g. "xx" returns the code already in use.
		if (id == null || !languageManager.isSupportLanguage(id)) {
			id = languageManager.getCurLanguage();
		}
		Locale locale = LanguageManager.toLocale(id);
		if (context != null) {
			applyLocale(context.getResources(), locale);
		}
		// The application's resources are updated as well, unless they are the same Resources
		// object as the context's, which was already updated above.
		if (appContext != null && (context == null || appContext.getResources() != context.getResources())) {
			applyLocale(appContext.getResources(), locale);
		}
		return id.getCode();
	}

	@SuppressWarnings("deprecation")
	private static void applyLocale(Resources res, Locale locale) {
		// Works on a copy of the configuration, and updateConfiguration then applies it together
		// with the display metrics.
		Configuration conf = new Configuration(res.getConfiguration());
		conf.setLocale(locale);
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}

	// ====== version of this app
	public String getLocalVersion() {
		PackageInfo info = getPackageInfo();
		// "" when the package info or its version name cannot be read.
		return (info == null || info.versionName == null) ? "" : info.versionName;
	}

	@SuppressWarnings("deprecation")
	public int getVersionCode() {
		PackageInfo info = getPackageInfo();
		// 0 when the package is not found.
		return info == null ? 0 : info.versionCode;
	}

	private PackageInfo getPackageInfo() {
		try {
			PackageManager pm = appContext.getPackageManager();
			return pm.getPackageInfo(appContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	// ====== look
	public int getAppStyle() {
		// Defaults to cold; AppStyleManager.setBaseThemeType treats any value other than 1 as
		// cold.
		return pref.getInt(KEY_APP_STYLE, APP_STYLE_COLD);
	}

	public void setAppStyle(int style) {
		pref.edit().putInt(KEY_APP_STYLE, style).apply();
	}

	// ====== linkage
	public int getCurLinkageCommunityId() {
		// 0 until a community has been chosen.
		return pref.getInt(KEY_CUR_COMMUNITY, 0);
	}

	public void setCurLinkageCommunityId(int id) {
		pref.edit().putInt(KEY_CUR_COMMUNITY, id).apply();
	}

	public String getLinakgeUser() {
		return pref.getString(KEY_LINKAGE_USER, "");
	}

	public void setLinkageUser(String user) {
		pref.edit().putString(KEY_LINKAGE_USER, user == null ? "" : user).apply();
	}

	public void setLinkageUserPwd(String user, String pwd) {
		if (user == null) {
			return;
		}
		// The password is stored per user name; a null user stores nothing, and a null password is
		// stored as "".
		pref.edit().putString(KEY_LINKAGE_USER_PWD + user, pwd == null ? "" : pwd).apply();
	}

	public boolean isLinakgeFirstRun() {
		// True until setLinkageFirstRun is called; nothing in this class sets it back to true.
		return pref.getBoolean(KEY_LINKAGE_FIRST_RUN, true);
	}

	public void setLinkageFirstRun() {
		pref.edit().putBoolean(KEY_LINKAGE_FIRST_RUN, false).apply();
	}

	// ====== lock login (face / fingerprint / admin password)
	public boolean getFacedetectorEnable() {
		return pref.getBoolean(KEY_FACE, false);
	}

	public void setFacedetectorEnable(boolean enable) {
		pref.edit().putBoolean(KEY_FACE, enable).apply();
	}

	public boolean getFingerprintEnable() {
		return pref.getBoolean(KEY_FINGERPRINT, false);
	}

	public void setFingerprintEnable(boolean enable) {
		pref.edit().putBoolean(KEY_FINGERPRINT, enable).apply();
	}

	public String getHutlonAdminPwd(long sn) {
		// Kept per lock serial; "" when none has been stored for that sn.
		return pref.getString(KEY_HTL_ADMIN_PWD + sn, "");
	}

	public void setHutlonAdminPwd(long sn, String pwd) {
		pref.edit().putString(KEY_HTL_ADMIN_PWD + sn, pwd == null ? "" : pwd).apply();
	}

	public long getHutlonAdminTimeStamp(long sn) {
		// 0 when no time has been stored for that sn.
		return pref.getLong(KEY_HTL_ADMIN_TIME + sn, 0L);
	}

	public void setHutlonAdminTimeStamp(long sn, long time) {
		pref.edit().putLong(KEY_HTL_ADMIN_TIME + sn, time).apply();
	}

	/** The app password kept for face login. */
	public String getuserPass() {
		return pref.getString(KEY_USER_PASS, "");
	}

	public void setUserPass(String pass) {
		pref.edit().putString(KEY_USER_PASS, pass == null ? "" : pass).apply();
	}

	// ====== guides and reminders
	public boolean getGuidedSign(String key) {
		// Defaults to false, so a guide key that was never set counts as not yet shown.
		return pref.getBoolean(KEY_GUIDED + key, false);
	}

	public void setGuidedSign(String key, boolean shown) {
		pref.edit().putBoolean(KEY_GUIDED + key, shown).apply();
	}

	/** True once the user chose not to be reminded of new gateway slaves. */
	public boolean getGwNewDevAlert() {
		// False by default, so reminders stay on until the user turns them off.
		return pref.getBoolean(KEY_GW_NEW_DEV_ALERT, false);
	}

	public void setGwNewDevAlert(boolean noMoreAlert) {
		pref.edit().putBoolean(KEY_GW_NEW_DEV_ALERT, noMoreAlert).apply();
	}

	public boolean getUpdateAlert() {
		return pref.getBoolean(KEY_UPDATE_ALERT, true);
	}

	public void setUpdateAlert(boolean alert) {
		pref.edit().putBoolean(KEY_UPDATE_ALERT, alert).apply();
	}

	public void setShowGuide(boolean show) {
		pref.edit().putBoolean(KEY_SHOW_GUIDE, show).apply();
	}

	// ====== notifications, sound
	public boolean getPushEnable(String sn) {
		// Push is on by default for each device serial until it is turned off.
		return pref.getBoolean(KEY_PUSH + sn, true);
	}

	public void setPushEnable(String sn, boolean enable) {
		pref.edit().putBoolean(KEY_PUSH + sn, enable).apply();
	}

	public boolean getSoundEnable() {
		return pref.getBoolean(KEY_SOUND, true);
	}

	public void setSoundEnable(boolean enable) {
		pref.edit().putBoolean(KEY_SOUND, enable).apply();
	}

	public boolean getViabrateEnable() {
		return pref.getBoolean(KEY_VIBRATE, true);
	}

	public void setViabrateEnable(boolean enable) {
		pref.edit().putBoolean(KEY_VIBRATE, enable).apply();
	}

	/** 1 = degrees Celsius, 2 = degrees Fahrenheit. */
	public int getTempUnit() {
		// Celsius when nothing has been stored.
		return pref.getInt(KEY_TEMP_UNIT, TEMP_UNIT_CENTIGRADE);
	}

	public void setTempUnit(int unit) {
		// Any other number is ignored, e.g. setTempUnit(3) leaves the stored unit as it was.
		if (unit != TEMP_UNIT_CENTIGRADE && unit != TEMP_UNIT_FAHRENHEIT) {
			return;
		}
		pref.edit().putInt(KEY_TEMP_UNIT, unit).apply();
	}

	// ====== exit
	/** Set when the user left the app through its exit path. */
	public boolean isExitSafely() {
		// False until something sets it; ActivityManagement.AppExit sets it to true.
		return pref.getBoolean(KEY_EXIT_SAFELY, false);
	}

	public void setExitSafely(boolean safely) {
		pref.edit().putBoolean(KEY_EXIT_SAFELY, safely).apply();
	}
}
