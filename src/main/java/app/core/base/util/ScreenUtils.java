/*
 * Converts dp to pixels and reads the display size, all from the context's display metrics.
 */
package app.core.base.util;

import android.content.Context;

/**
 * Screen units.
 */
public class ScreenUtils {

    /**
     * The result is rounded to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28
     * px.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }


    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
