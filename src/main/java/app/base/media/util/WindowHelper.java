package app.base.media.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window settings for a video screen.
 */
public class WindowHelper {

    /**
     * Full screen, with the screen kept on while the video shows.
     */
    public static void apply(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
