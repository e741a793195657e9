package com.study.common.ui;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours of a window's system bars.
 */
public class StatusBarHelper {

    /**
     * Sets the status bar and the navigation bar colours, with dark icons on the status bar when
     * darkIcons is true.
     */
    public static void applyColors(Window window, int statusBarColor, int navigationBarColor, boolean darkIcons) {
        applyColor(window, statusBarColor, darkIcons);
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(navigationBarColor);
        }
    }

    /**
     * Sets the status bar colour (Integer.MIN_VALUE keeps the current one) and its icon mode.
     */
    public static void applyColor(Window window, int statusBarColor, boolean darkIcons) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (statusBarColor != Integer.MIN_VALUE) {
            window.setStatusBarColor(statusBarColor);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
