package app.core.mobile.topic;

import java.util.HashMap;
import java.util.Map;

/**
 * The topic drafts kept while the app runs, by topic id; clear() drops them once a note task has
 * saved the note.
 */
public class DraftCache {
    private static final DraftCache INSTANCE = new DraftCache();

    private final Map<String, Object> drafts = new HashMap<>();

    public static DraftCache getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        drafts.clear();
    }
}
