package core.study.cast.screen.control;

/**
 * The display mode of the cast screen set from the cast controls: 0 normal, 1 zoomed in, 2 zoomed
 * out.
 */
public class CastModeManager {
    private static final CastModeManager INSTANCE = new CastModeManager();

    private int mode;

    public static CastModeManager getInstance() {
        return INSTANCE;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
