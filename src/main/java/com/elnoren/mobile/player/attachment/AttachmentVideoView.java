package com.elnoren.mobile.player.attachment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;

/**
 * The note page's player for a video from the cloud disk. While it plays, the listener hears the
 * position about twice a second; a tap on the start button before anything plays asks the listener
 * for a video.
 */
public class AttachmentVideoView extends FrameLayout {

    public interface AttachmentVideoListener {
        void onPlayRequested();

        void onProgressChanged(long position, long duration);
    }

    private static final long PROGRESS_INTERVAL_MS = 500;

    private final AttachmentVideoPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AttachmentVideoListener videoListener;
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (videoListener != null && player.isPlaying()) {
                videoListener.onProgressChanged(player.getCurrentPositionWhenPlaying(), player.getDuration());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public AttachmentVideoView(Context context) {
        this(context, null);
    }

    public AttachmentVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new AttachmentVideoPlayer(context);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player.getStartButton().setOnClickListener(v -> {
            if (player.isInPlayingState()) {
                if (player.isPlaying()) {
                    player.onVideoPause();
                } else {
                    player.onVideoResume();
                }
            } else if (videoListener != null) {
                videoListener.onPlayRequested();
            }
        });
    }

    public void setVideoListener(AttachmentVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Plays the cloud file from its download address, with the given title.
     */
    public void play(Activity activity, CloudObject cloudObject, String title) {
        if (activity == null || activity.isFinishing() || cloudObject == null) {
            return;
        }
        player.setUp(cloudObject.getDownload(), true, title);
        player.startPlayLogic();
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /**
     * Moves the playing video to the given position in milliseconds.
     */
    public void seekTo(long position) {
        player.seekTo(position);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(progressTask);
        player.release();
        super.onDetachedFromWindow();
    }
}
