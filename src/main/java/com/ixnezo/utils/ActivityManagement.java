package com.ixnezo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the open pages of the app, oldest first. Pages are added when created and removed when
 * destroyed, through the lifecycle callbacks the application installs (attach). Pages embedded
 * in a tab page are left to their parent.
 */
public class ActivityManagement {

	/**
	 * The device list page and the extras it was opened with.
	 */
	public static class ActivityData {
		public Activity activity;
		public Bundle extras;

		public ActivityData(Activity activity, Bundle extras) {
			this.activity = activity;
			this.extras = extras;
		}
	}

	private static ActivityManagement instance;

	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
	private WeakReference<Activity> resumed;
	private ActivityData mainActivity;
	private Application application;

	private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			addActivity(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			if (activity.getParent() == null) {
				resumed = new WeakReference<Activity>(activity);
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			if (resumed != null && resumed.get() == activity) {
				resumed = null;
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			removeActivity(activity);
		}
	};

	private ActivityManagement() {
	}

	public static synchronized ActivityManagement getInstance() {
		if (instance == null) {
			instance = new ActivityManagement();
		}
		return instance;
	}

	/**
	 * Called by the application when it is created: forgets pages of an earlier application
	 * object and tracks the pages of this one.
	 */
	public synchronized void attach(Application app) {
		if (application != null && application != app) {
			application.unregisterActivityLifecycleCallbacks(callbacks);
		}
		activities.clear();
		resumed = null;
		mainActivity = null;
		if (application != app) {
			application = app;
			app.registerActivityLifecycleCallbacks(callbacks);
		}
	}

	private synchronized void addActivity(Activity activity) {
		if (activity == null || activity.getParent() != null || indexOf(activity) >= 0) {
			return;
		}
		activities.add(new WeakReference<Activity>(activity));
	}

	private synchronized void removeActivity(Activity activity) {
		int i = indexOf(activity);
		if (i >= 0) {
			activities.remove(i);
		}
		if (resumed != null && resumed.get() == activity) {
			resumed = null;
		}
		if (mainActivity != null && mainActivity.activity == activity) {
			mainActivity = null;
		}
	}

	private int indexOf(Activity activity) {
		for (int i = 0; i < activities.size(); i++) {
			if (activities.get(i).get() == activity) {
				return i;
			}
		}
		return -1;
	}

	/** Living pages, oldest first; cleared references are dropped on the way. */
	private synchronized List<Activity> snapshot() {
		List<Activity> list = new ArrayList<Activity>();
		Iterator<WeakReference<Activity>> it = activities.iterator();
		while (it.hasNext()) {
			Activity a = it.next().get();
			if (a == null) {
				it.remove();
			} else {
				list.add(a);
			}
		}
		return list;
	}

	/**
	 * The page in front: the resumed one, else the newest open page; null when none is open.
	 */
	public synchronized Activity currentActivity() {
		Activity a = resumed == null ? null : resumed.get();
		if (a != null && !a.isFinishing()) {
			return a;
		}
		List<Activity> list = snapshot();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (!list.get(i).isFinishing()) {
				return list.get(i);
			}
		}
		return null;
	}

	/** The newest open page of that class, or null. */
	public Activity getActivityByClassName(Class<?> cls) {
		List<Activity> list = snapshot();
		for (int i = list.size() - 1; i >= 0; i--) {
			Activity a = list.get(i);
			if (a.getClass() == cls && !a.isFinishing()) {
				return a;
			}
		}
		return null;
	}

	public synchronized void setMainActivity(ActivityData data) {
		mainActivity = data;
	}

	public synchronized ActivityData getMainActivity() {
		return mainActivity;
	}

	public void finishActivity(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	public void finishAllActivity() {
		for (Activity a : snapshot()) {
			finishActivity(a);
		}
	}

	/** Closes every page except the given one. */
	public void finishOtherActivity(Activity keep) {
		for (Activity a : snapshot()) {
			if (a != keep) {
				finishActivity(a);
			}
		}
	}

	/**
	 * Leaves the app: closes every page and records the safe exit, so the next start shows the
	 * splash page for its full time. The process and the device service stay up (the pages save
	 * their users before calling this; isPhoneUser tells which kind of user was signed in).
	 */
	public void AppExit(Activity activity, boolean isPhoneUser) {
		Context ctx = activity != null ? activity : application;
		if (ctx != null) {
			Config.getInstance(ctx).setExitSafely(true);
		}
		Log.Activity.d("app exit, phone user=" + isPhoneUser);
		finishAllActivity();
		if (activity != null) {
			finishActivity(activity);
		}
	}

	public void AppExit(boolean isPhoneUser) {
		AppExit(currentActivity(), isPhoneUser);
	}

	/**
	 * True when a process of this app is in the foreground.
	 */
	public static boolean isAppOnForeground(Context context) {
		if (context == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String pkg = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			if (pkg.equals(p.processName)
					&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
