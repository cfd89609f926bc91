// Stand-in for the fingerprint library's base class (com.awei.android.lib.fingerprintidentify.base):
// only the listener the app implements.
package com.awei.android.lib.fingerprintidentify.base;

public abstract class BaseFingerprint {

    public interface FingerprintIdentifyListener {
        /** The finger matched an enrolled one. */
        void onSucceed();

        /** The finger did not match; availableTimes tries are left. */
        void onNotMatch(int availableTimes);

        /** Identification ended without a match (no tries left, or no usable sensor). */
        void onFailed();
    }
}
