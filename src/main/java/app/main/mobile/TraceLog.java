package app.main.mobile;

import java.util.HashMap;
import java.util.Map;

import android.os.SystemClock;

import app.study.base.log.LogUtil;

/**
 * Times the steps of a task: start() notes the time for a tag, end() logs how long it took.
 */
public class TraceLog {

    private static final Map<String, Long> STARTS = new HashMap<>();

    public static synchronized void start(String tag, String msg) {
        STARTS.put(tag, SystemClock.elapsedRealtime());
        LogUtil.log(tag, msg);
    }

    public static synchronized void end(String tag, String msg) {
        Long start = STARTS.remove(tag);
        LogUtil.log(tag, start == null ? msg : msg + " (" + (SystemClock.elapsedRealtime() - start) + " ms)");
    }
}
