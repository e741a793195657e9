package app.core.mobile.topic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reply lists kept while the app runs, by topic id; clear() drops them after a reply was
 * deleted so that they load afresh.
 */
public class ReplyManager {
    private static final ReplyManager INSTANCE = new ReplyManager();

    private final Map<String, List<?>> replies = new HashMap<>();

    public static ReplyManager getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        replies.clear();
    }
}
