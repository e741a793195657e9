package com.elnoren.mobile.audioplayer;

import android.widget.PopupWindow;

import java.util.EnumMap;
import java.util.Map;

/**
 * The small windows of the audio player shown over a page, one per WindowId.
 */
public class AudioPlayerController {
    public enum WindowId {
        /** the list for switching to another track */
        SWITCH_WINDOW
    }

    private static final AudioPlayerController INSTANCE = new AudioPlayerController();

    private final Map<WindowId, PopupWindow> windows = new EnumMap<>(WindowId.class);

    public static AudioPlayerController getInstance() {
        return INSTANCE;
    }

    /**
     * Dismisses the window if it shows.
     */
    public void hideWindow(WindowId id) {
        PopupWindow window = windows.remove(id);
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }
}
