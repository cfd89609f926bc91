// Stand-in for the Umeng share SDK (com.umeng.socialize): tells which share apps are installed.
// Nothing is installed unless a test says so with setInstalled(); SMS is part of the system.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.Set;

public class UMShareAPI {
    private static UMShareAPI sInstance;
    private static final Set<SHARE_MEDIA> sInstalled = EnumSet.of(SHARE_MEDIA.SMS);

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return isInstalled(platform);
    }

    static synchronized boolean isInstalled(SHARE_MEDIA platform) {
        return platform != null && sInstalled.contains(platform);
    }

    /** For tests: mark a share app as installed or not. */
    public static synchronized void setInstalled(SHARE_MEDIA platform, boolean installed) {
        if (installed) {
            sInstalled.add(platform);
        } else {
            sInstalled.remove(platform);
        }
    }
}
