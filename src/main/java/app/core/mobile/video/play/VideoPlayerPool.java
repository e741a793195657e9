package app.core.mobile.video.play;

import com.elnoren.videoplayer.player.ExtendVideoPlayer;

/**
 * Keeps a player that is already set up, so that the next screen can go on with it.
 */
public class VideoPlayerPool {

    private static final VideoPlayerPool INSTANCE = new VideoPlayerPool();

    private ExtendVideoPlayer player;

    public static VideoPlayerPool getInstance() {
        return INSTANCE;
    }

    public ExtendVideoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(ExtendVideoPlayer player) {
        this.player = player;
    }
}
