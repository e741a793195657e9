package note.event;

/**
 * The count of readers of a note changed; type 2 is a note.
 */
public class ReadCountEvent {
    private final String cid;
    private final int readCount;
    private final int type;

    public ReadCountEvent(String cid, int readCount, int type) {
        this.cid = cid;
        this.readCount = readCount;
        this.type = type;
    }

    public String getCid() {
        return cid;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getType() {
        return type;
    }
}
