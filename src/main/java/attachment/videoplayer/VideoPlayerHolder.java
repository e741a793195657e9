/*
 * Keeps one AttachmentVideoPlayer in a lazily created singleton. release clears both the player
 * and the instance, so the next getInstance returns a fresh, empty holder.
 */
package attachment.videoplayer;

import com.elnoren.videoplayer.player.AttachmentVideoPlayer;

public class VideoPlayerHolder {
    public AttachmentVideoPlayer player;
    public static VideoPlayerHolder instance;
    public static boolean initialized;

    public static VideoPlayerHolder getInstance() {
        if (instance == null) {
            instance = new VideoPlayerHolder();
        }
        return instance;
    }



    public void setPlayer(AttachmentVideoPlayer attachmentVideoPlayer) {
        this.player = attachmentVideoPlayer;
    }

    public AttachmentVideoPlayer getPlayer() {
        return this.player;
    }

    public void release() {
        player = null;
        instance = null;
    }
}
