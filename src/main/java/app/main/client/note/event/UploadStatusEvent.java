package app.main.client.note.event;

/**
 * Posted on EventBus when the upload state of a note changes (2: failed).
 */
public class UploadStatusEvent {
    private final String id;
    private final int status;

    public UploadStatusEvent(String id, int status) {
        this.id = id;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
