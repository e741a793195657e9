/*
 * Shares one static VideoView among many holder objects, one for each place that can show video. A
 * holder owns the view while the view points back to it and the holder's attached flag is set.
 * attachVideoView moves the view to the caller and releases it from its previous owner, whose
 * release listener fires. The static helpers act on the view only when it has an attached owner,
 * and destroyVideoView discards it only for the context it was created with.
 */
package attachment.videoplayer;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.elnoren.webkit.layer.video.VideoView;

public class VideoViewHolder {
    public static VideoView videoView;
    /**
     * This buffer is reused by getGlobalVisibleRect, so visibility checks allocate nothing.
     */
    public static Rect visibleRect = new Rect();

    public VideoReleaseListener releaseListener;

    public interface VideoReleaseListener {
        void onVideoReleased();
    }

    public static boolean pauseIfPlaying() {
        return videoView != null && videoView.pauseIfPlaying();
    }

    public static void notifyVideoComplete() {
        if (videoView != null) {
            VideoViewHolder viewHolder = videoView.getVideoViewHolder();
            if (viewHolder != null && viewHolder.isAttached()) {
                videoView.notifyComplete();
            }
        }
    }

    public static void stopVideoIfHidden() {
        if (videoView != null) {
            VideoViewHolder viewHolder = videoView.getVideoViewHolder();
            // getGlobalVisibleRect returns false when no part of the view is visible on screen, so
            // only a fully hidden view is paused.
            if (viewHolder != null && viewHolder.isAttached() && !videoView.getGlobalVisibleRect(visibleRect)) {
                videoView.pause();
            }
        }
    }

    public static void stopVideo() {
        if (videoView != null) {
            VideoViewHolder viewHolder = videoView.getVideoViewHolder();
            if (viewHolder != null && viewHolder.isAttached()) {
                videoView.pause();
            }
        }
    }

    public static void releaseVideoView() {
        if (videoView != null) {
            videoView.pause();
            // Detaching the view from its parent lets it be added to another container, and the
            // static reference is kept for reuse.
            ViewGroup parent = (ViewGroup) videoView.getParent();
            if (parent != null) {
                parent.removeView(videoView);
            }
            VideoViewHolder viewHolder = videoView.getVideoViewHolder();
            if(viewHolder != null){
                // setAttached(false) also fires the old owner's release listener.
                viewHolder.setAttached(false);
            }
            videoView.setVideoViewHolder(null);
            videoView.setVideoViewListener(null);
        }
    }

    public VideoView attachVideoView(Context context) {
        if (videoView == null) {
            videoView = new VideoView(context);
        } else {
            releaseVideoView();
            // A view is tied to the context it was built with, so a different context gets a new
            // view after the old one is reset.
            if(context != videoView.getContext()){
                videoView.reset();
                videoView = new VideoView(context);
            }
        }
        videoView.setVideoViewHolder(this);
        setAttached(true);
        return videoView;
    }

    public static void openVideoAttachment(Context context) {
        if (videoView != null) {
            VideoViewHolder viewHolder = videoView.getVideoViewHolder();
            if (viewHolder != null && viewHolder.isAttached()) {
                videoView.openAttachment(context);
            }
        }
    }

    public static void destroyVideoView(Context context) {
        // The context check keeps one screen from destroying a view that another screen created.
        if (videoView != null && videoView.getContext() == context) {
            releaseVideoView();
            videoView.reset();
            videoView = null;
        }
    }


    public void setReleaseListener(VideoReleaseListener releaseListener) {
        this.releaseListener = releaseListener;
    }

    /**
     * Whether the shared view is this holder's and attached to it.
     */
    public boolean hasVideoView() {
        return videoView != null && videoView.getVideoViewHolder() == this && isAttached();
    }

    public boolean attached;
    public boolean isAttached() {
        return attached;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
        // Only detaching notifies the listener; setting attached to true does not call it.
        if (!attached && releaseListener != null) {
            releaseListener.onVideoReleased();
        }
    }
}
