// Stand-in for the Umeng share SDK (com.umeng.socialize): builds one share.
// open() keeps the share board (its buttons and board callback) as the last opened board; a test
// taps a button with clickButton(keyword). share() records what was shared (platform, text, image:
// getShareRecords()) and then reports to the callback on the main thread: onStart, then onResult,
// or onError when no platform is set or its app is not installed.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareAction {

    /** What one share() sent. */
    public static class ShareRecord {
        public final SHARE_MEDIA platform;
        public final String text;
        public final UMImage image;

        ShareRecord(SHARE_MEDIA platform, String text, UMImage image) {
            this.platform = platform;
            this.text = text;
            this.image = image;
        }

        @Override
        public String toString() {
            return "ShareRecord [platform=" + platform + ", text=" + text + ", image=" + (image != null) + "]";
        }
    }

    private static final List<ShareRecord> sRecords = new ArrayList<ShareRecord>();
    private static ShareAction sLastOpened = null;

    private final Activity mActivity;
    private String mText;
    private UMImage mImage;
    private SHARE_MEDIA mPlatform;
    private ShareBoardlistener mBoardListener;
    private UMShareListener mCallback;
    private final List<SnsPlatform> mButtons = new ArrayList<SnsPlatform>();

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        mButtons.add(new SnsPlatform(showWord, keyword, icon, grayIcon));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        mCallback = callback;
        return this;
    }

    /** Shows the share board: kept as the last opened board. */
    public void open() {
        synchronized (ShareAction.class) {
            sLastOpened = this;
        }
    }

    public void share() {
        final SHARE_MEDIA platform = mPlatform;
        synchronized (ShareAction.class) {
            sRecords.add(new ShareRecord(platform, mText, mImage));
        }
        final UMShareListener callback = mCallback;
        if (callback == null) {
            return;
        }
        final boolean ok = UMShareAPI.isInstalled(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(platform);
                if (ok) {
                    callback.onResult(platform);
                } else {
                    callback.onError(platform, new Throwable(platform == null
                            ? "no platform" : platform + " not installed"));
                }
            }
        });
    }

    // ---- for tests ----

    public Activity getActivity() {
        return mActivity;
    }

    /** Taps the board button with this keyword. @return false when the board has no such button */
    public boolean clickButton(String keyword) {
        for (SnsPlatform button : mButtons) {
            if (button.mKeyword.equals(keyword)) {
                if (mBoardListener != null) {
                    // custom board buttons carry no platform of their own
                    mBoardListener.onclick(button, null);
                }
                return true;
            }
        }
        return false;
    }

    public static synchronized ShareAction getLastOpened() {
        return sLastOpened;
    }

    public static synchronized List<ShareRecord> getShareRecords() {
        return new ArrayList<ShareRecord>(sRecords);
    }

    public static synchronized void clearRecords() {
        sRecords.clear();
        sLastOpened = null;
    }
}
