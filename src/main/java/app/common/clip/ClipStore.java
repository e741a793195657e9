package app.common.clip;

/**
 * The app's own clipboard, kept beside the system one so a paste can recognise the app's items.
 */
public class ClipStore {
    private static final ClipStore INSTANCE = new ClipStore();
    private ClipList clip;

    public static ClipStore getInstance() {
        return INSTANCE;
    }

    public ClipList getClip() {
        return clip;
    }

    public void setClip(ClipList clip) {
        this.clip = clip;
    }
}
