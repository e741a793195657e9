package app.attachment.upload;

import java.util.HashMap;
import java.util.Map;

/**
 * The upload state of each note id, and the id whose upload runs now.
 */
public class UploadStateStore {
    private static final UploadStateStore instance = new UploadStateStore();

    private final Map<String, Integer> statuses = new HashMap<>();
    private String currentId;

    public static UploadStateStore getInstance() {
        return instance;
    }

    public synchronized void setStatus(String id, int status) {
        statuses.put(id, status);
    }

    public synchronized Integer getStatus(String id) {
        return statuses.get(id);
    }

    public synchronized void setCurrentId(String id) {
        currentId = id;
    }
}
