package app.core.mobile.audio;

/**
 * Hears the voice player change what it shows: another attachment or another state
 * (onLayoutChanged), or the size of the player's view.
 */
public interface LayoutCallback {
    void onLayoutChanged();

    void onSizeChanged(int width, int height);
}
