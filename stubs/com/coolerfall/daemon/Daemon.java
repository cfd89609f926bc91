// Stand-in for the third-party process daemon library (com.coolerfall.daemon): the real one forks
// a native watchdog that restarts the given service every `interval` seconds after it is killed.
// Here it only remembers which service was put under watch, so callers and tests can see it.
package com.coolerfall.daemon;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Daemon {
    private static final Map<String, Integer> watched = new HashMap<String, Integer>();

    /**
     * Puts the service under watch; interval is in seconds.
     */
    public static synchronized void run(Context context, Class<?> daemonServiceClazz, int interval) {
        if (context == null || daemonServiceClazz == null) {
            return;
        }
        watched.put(daemonServiceClazz.getName(), interval);
    }

    /**
     * Stops watching every service of this process.
     */
    public static synchronized void close(Context context) {
        watched.clear();
    }

    public static synchronized boolean isRunning(Class<?> daemonServiceClazz) {
        return daemonServiceClazz != null && watched.containsKey(daemonServiceClazz.getName());
    }
}
