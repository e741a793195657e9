/*
 * Holds one process-wide play list and the position in it that is playing, and getInstance creates
 * the single instance lazily under a lock. play copies the given items into its own list, so later
 * changes to the caller's list do not reach it, and then opens the cast player on the current
 * item.
 */
package app.core.screencast.manager.player;

import android.content.Context;

import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.controllerpanel.MediaData;

import java.util.ArrayList;
import java.util.List;

/**
 * The play list shown on the cast screen and the video playing from it.
 */
public class VideoCastPlayer {

    private static VideoCastPlayer instance;
    private final List<MediaData> playList = new ArrayList<>();
    private int index = -1;

    public static synchronized VideoCastPlayer getInstance() {
        if (instance == null) {
            instance = new VideoCastPlayer();
        }
        return instance;
    }

    public void play(Context context, List<MediaData> mediaDataList, int index) {
        playList.clear();
        playList.addAll(mediaDataList);
        // The index is not range-checked: with 2 items an index of 3 makes getCurrent return null,
        // and the player is opened with null.
        this.index = index;
        ClassCastScreenManager.getInstance().openVideoPlayer(context, getCurrent());
    }

    public void reset() {
        playList.clear();
        index = -1;
    }

    /**
     * The video playing, or null.
     */
    public MediaData getCurrent() {
        return index >= 0 && index < playList.size() ? playList.get(index) : null;
    }
}
