// Stand-in for the fingerprint identification library (com.awei.android.lib.fingerprintidentify), that
// is for the phone's fingerprint sensor. It reports its hardware state from settings and identifies
// nothing by itself: a finger is only "laid on the sensor" when the system property
// fingerprint.match is "true" (an enrolled finger, matched at once) or when touch(boolean) is called.
// Settings (system properties, overridden by the static setters): fingerprint.hardware = sensor
// present, fingerprint.registered = a finger enrolled; both default to false.
// Listener calls are posted to the main thread, as the library does.
package com.awei.android.lib.fingerprintidentify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.awei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintIdentify {
    public static final String HARDWARE_KEY = "fingerprint.hardware";
    public static final String REGISTERED_KEY = "fingerprint.registered";
    public static final String MATCH_KEY = "fingerprint.match";

    private static Boolean hardwareEnable;
    private static Boolean registeredFinger;
    /** The identification in progress, if any (one sensor per phone). */
    private static FingerprintIdentify identifying;

    private final Context context;
    private BaseFingerprint.FingerprintIdentifyListener listener;
    private int availableTimes;

    public FingerprintIdentify(Context context) {
        this.context = context;
    }

    public static synchronized void setHardwareEnable(boolean enable) {
        hardwareEnable = enable;
    }

    public static synchronized void setRegisteredFinger(boolean registered) {
        registeredFinger = registered;
    }

    /** Clears the setters' overrides and any identification in progress. */
    public static synchronized void reset() {
        hardwareEnable = null;
        registeredFinger = null;
        identifying = null;
    }

    public boolean isHardwareEnable() {
        synchronized (FingerprintIdentify.class) {
            return hardwareEnable != null ? hardwareEnable : Boolean.getBoolean(HARDWARE_KEY);
        }
    }

    public boolean isRegisteredFinger() {
        synchronized (FingerprintIdentify.class) {
            if (!isHardwareEnable()) {
                return false;
            }
            return registeredFinger != null ? registeredFinger : Boolean.getBoolean(REGISTERED_KEY);
        }
    }

    /**
     * Starts waiting for a finger, with maxAvailableTimes tries. Without a sensor or an enrolled
     * finger the listener hears onFailed.
     */
    public void startIdentify(int maxAvailableTimes, BaseFingerprint.FingerprintIdentifyListener listener) {
        if (listener == null) {
            return;
        }
        if (!isHardwareEnable() || !isRegisteredFinger() || maxAvailableTimes <= 0) {
            post(listener, RESULT_FAILED, 0);
            return;
        }
        synchronized (FingerprintIdentify.class) {
            this.listener = listener;
            this.availableTimes = maxAvailableTimes;
            identifying = this;
        }
        if (Boolean.getBoolean(MATCH_KEY)) {
            touch(true);
        }
    }

    public void cancelIdentify() {
        synchronized (FingerprintIdentify.class) {
            listener = null;
            if (identifying == this) {
                identifying = null;
            }
        }
    }

    /**
     * A finger laid on the sensor: matches says whether it is an enrolled one. Does nothing when no
     * identification is in progress.
     *
     * @return whether an identification heard it
     */
    public static boolean touch(boolean matches) {
        BaseFingerprint.FingerprintIdentifyListener l;
        int what;
        int left = 0;
        synchronized (FingerprintIdentify.class) {
            FingerprintIdentify cur = identifying;
            if (cur == null || cur.listener == null) {
                return false;
            }
            l = cur.listener;
            if (matches) {
                what = RESULT_SUCCEED;
            } else {
                cur.availableTimes--;
                left = cur.availableTimes;
                what = left > 0 ? RESULT_NOT_MATCH : RESULT_FAILED;
            }
            if (what != RESULT_NOT_MATCH) {
                cur.listener = null;
                identifying = null;
            }
        }
        post(l, what, left);
        return true;
    }

    private static final int RESULT_SUCCEED = 0;
    private static final int RESULT_NOT_MATCH = 1;
    private static final int RESULT_FAILED = 2;

    private static void post(final BaseFingerprint.FingerprintIdentifyListener l, final int what, final int left) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (what == RESULT_SUCCEED) {
                    l.onSucceed();
                } else if (what == RESULT_NOT_MATCH) {
                    l.onNotMatch(left);
                } else {
                    l.onFailed();
                }
            }
        });
    }
}
