package app.core.screencast.manager;

/**
 * Told of each change of the cast status (-1 unset, 0 stopped, 1 casting).
 */
public interface ScreenCastStatusListener {
    void onStatusChanged(int status);
}
