package app.study.base.log;

import android.util.Log;

/**
 * The app's debug log.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
