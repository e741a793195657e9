package com.android.common.utils;

import android.os.SystemClock;

/**
 * Tells a tap that follows the last counted tap too closely.
 */
public class CommonUtils {

    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(500L);
    }

    /**
     * True when less than interval ms passed since the last tap that was not too fast.
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
