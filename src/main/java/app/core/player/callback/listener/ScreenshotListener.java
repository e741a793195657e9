package app.core.player.callback.listener;

import android.graphics.Bitmap;

/**
 * Receives the frame the player captured.
 */
public interface ScreenshotListener {
    void onScreenshot(Bitmap bitmap);
}
