package com.ixnezo.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.airplug.SystemSettingsActivity;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.eplug.DevInfoActivity;
import com.galmevo.rf.RFGWTabActivity;

/**
 * Opens the app's pages and its small shared dialogs, with the extras each page reads.
 */
public class UIHelper {

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** The start page, in a new task (callers are services and receivers). */
	public static void showSplashPage(Context context) {
		Intent intent = new Intent(context, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The device list of the user of this handle (0 = the local users).
	 */
	public static void showWujiaListPage(Context context, int handle, boolean isPhoneUser) {
		Intent intent = new Intent(context, WujiaListActivity.class);
		Bundle b = new Bundle();
		b.putInt("handle", handle);
		b.putBoolean("isPhoneUser", isPhoneUser);
		intent.putExtras(b);
		start(context, intent);
	}

	/**
	 * The settings page: of the app for handle 0, else also of that device. from tells which
	 * page opened it.
	 */
	public static void showSystemSettingPage(Activity activity, int handle, int from) {
		Intent intent = new Intent(activity, SystemSettingsActivity.class);
		intent.putExtra("handle", handle);
		intent.putExtra("from", from);
		activity.startActivity(intent);
	}

	/**
	 * A web page (FAQ ...), in the phone's browser.
	 */
	public static void showWebViewPage(Activity activity, String url, String title) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (title != null) {
			intent.putExtra(Intent.EXTRA_TITLE, title);
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.Activity.e("no browser for " + url);
			AlertToast.showAlert(activity, url);
		}
	}

	/** Device information page of a device or RF slave (summary rows). */
	public static void showEPlugDevInfoPage(Activity activity, DevInfo dev) {
		showDevInfoPage(activity, dev, false);
	}

	/** Device information page; showAllInfo adds the detailed rows. */
	public static void showDeviceInfoActivity(Activity activity, DevInfo dev, boolean showAllInfo) {
		showDevInfoPage(activity, dev, showAllInfo);
	}

	private static void showDevInfoPage(Activity activity, DevInfo dev, boolean showAllInfo) {
		if (dev == null) {
			return;
		}
		Bundle b = new Bundle();
		b.putBoolean("immerse", false);
		b.putInt("slave_handle", dev.handle);
		b.putLong("slave_sn", dev.sn);
		b.putInt("slave_type", dev.sub_type);
		b.putBoolean("showAllInfo", showAllInfo);
		b.putBoolean("is_rf_slave", dev.is_slave);
		b.putString("slave_name", devName(dev));
		b.putBoolean("ShowTitle", true);
		Intent intent = new Intent(activity, DevInfoActivity.class);
		intent.putExtras(b);
		activity.startActivity(intent);
	}

	private static String devName(DevInfo dev) {
		if (!TextUtils.isEmpty(dev.nickname)) {
			return dev.nickname;
		}
		if (!TextUtils.isEmpty(dev.name)) {
			return dev.name;
		}
		return MyUtils.formatSnShow(dev.sn);
	}

	/** The RF gateway page (devices and settings tabs); the bundle carries "handle". */
	public static void showRFGWDControlPage(Activity activity, Bundle bundle) {
		Intent intent = new Intent(activity, RFGWTabActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
	}

	/** Opens the page of this full class name. */
	public static void showPage(Activity activity, String className, Bundle bundle) {
		if (TextUtils.isEmpty(className)) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(activity, className);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
	}

	public static void showPage(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
	}

	/**
	 * Adding a device: the page where its serial number and password are entered.
	 */
	public static void showSmartConfigPage(Activity activity, int handle) {
		Intent intent = new Intent(activity, PhoneAddDeviceActivity.class);
		intent.putExtra("handle", handle);
		activity.startActivity(intent);
	}

	/**
	 * Asks whether to add a device; yes opens the add-device page.
	 */
	public static void showAddDevDialog(final Activity activity, final int handle) {
		final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);
		dialog.setTitle(activity.getString(R.string.uihelper_add_dev_title));
		dialog.setMsg(activity.getString(R.string.uihelper_add_dev_msg));
		dialog.setPositiveButton(activity.getString(R.string.uihelper_add_dev_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showSmartConfigPage(activity, handle);
			}
		});
		dialog.setNegativeButton(activity.getString(R.string.uihelper_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Tells how to upgrade a device later from the device list.
	 */
	public static void showUpgradeGuideDialog(Activity activity) {
		final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);
		dialog.setTitle(activity.getString(R.string.uihelper_upgrade_guide_title));
		dialog.setMsg(activity.getString(R.string.uihelper_upgrade_guide_msg));
		dialog.setPositiveButton(activity.getString(R.string.uihelper_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * A dialog holding a wheel picker: OK passes the choice to the listener, Cancel drops it.
	 */
	public static void showDefualtDialog(Activity activity, CustomSlidDialog.WheelViewDialogAttach attach,
			final View.OnClickListener okListener, String title) {
		final CustomSlidDialog dialog = CustomSlidDialog.viewDialog(activity, attach, MyUtils.dip2px(activity, 280));
		dialog.setTitle(title);
		dialog.setPositiveButton(activity.getString(R.string.uihelper_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okListener != null) {
					okListener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(activity.getString(R.string.uihelper_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
