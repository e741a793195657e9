package app.core.screencast.manager.session;

import android.content.Context;

/**
 * The running cast session: when it started.
 */
public class CastSessionManager {

    private static CastSessionManager instance;
    private long startedAt;

    public static synchronized CastSessionManager getInstance() {
        if (instance == null) {
            instance = new CastSessionManager();
        }
        return instance;
    }

    public void onCastStarted(Context context) {
        startedAt = System.currentTimeMillis();
    }

    /**
     * The time the last session started, 0 when none has.
     */
    public long getStartedAt() {
        return startedAt;
    }
}
