package app.main.shared.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Runs a task later on the main thread; what the task throws is logged, not passed on.
 */
public class TaskRunner {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(final Task task) {
        MAIN.post(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                Log.w("TaskRunner", t);
            }
        });
    }
}
