/*
 * Shows a video attachment as a cover that, once played, is replaced by an embedded VideoView
 * inside videoContainer. setAttachmentDom feeds the cover and registers this view as its play
 * listener; onPlay either opens AttachmentVideo2Activity when the screencast status is 1 or asks
 * the VideoDomListener to load the attachment, with playVideoData as the callback. playVideoData
 * creates a VideoViewHolder the first time, attaches its VideoView into the container once and
 * starts playback. Completion and the holder's release both bring the cover back, and long presses
 * on either view reach onDomLongClick.
 */
package com.elnoren.webkit.layer.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.webkit.layer.bean.AttachmentDom;
import com.elnoren.webkit.layer.bean.UploadInfo;
import com.elnoren.webkit.layer.data.VideoData;
import com.elnoren.webkit.layer.video.VideoCoverView;
import com.elnoren.webkit.layer.video.VideoView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import attachment.videoplayer.VideoViewHolder;
import com.elnoren.mobile.player.attachment.AttachmentVideo2Activity;

@NBSInstrumented
public class VideoDomView extends AttachmentDomView implements VideoCoverView.PlayListener, View.OnLongClickListener {
    /**
     * Visible until playback starts; shown again on completion or when the holder releases the
     * video view.
     */
    public VideoCoverView coverView;
    public FrameLayout videoContainer;
    public VideoDomListener videoListener;
    /**
     * Null until the first playVideoData, and set back to null by the holder's release listener.
     */
    public VideoView videoView;
    /**
     * Created on first play and reused, so later plays go through the same holder.
     */
    public VideoViewHolder videoViewHolder;

    public VideoDomView(@NonNull Context context) {
        this(context, null);
    }

    public VideoDomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoDomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.webview_video_dom_view, this);
        coverView = findViewById(R.id.cover_view);
        videoContainer = findViewById(R.id.video_container);

        // Long clicks on the cover area are reported through onLongClick.
        setOnLongClickListener(this);
    }

    /**
     * Expects attachmentDom and its attachment to be set; prefers the video title, then the
     * cloud-disk name, else an empty string.
     */
    private String getVideoTitle() {
        Attachment attachment = attachmentDom.getAttachment();
        if (attachment.getAtt_video() != null) {
            return attachment.getAtt_video().getFileTitle();
        } else if (attachment.getAtt_clouddisk() != null) {
            return attachment.getAtt_clouddisk().getName();
        }
        return "";
    }

    @Override
    public void onPlay() {
        // Does nothing without a listener or an attachment model.
        if (videoListener != null && attachmentDom != null) {
            // screencast status 1 plays the video in its own activity
            if (ClassCastScreenManager.getInstance().getStatus() == 1) {
                Intent intent = new Intent(getContext(), AttachmentVideo2Activity.class);
                intent.putExtra("videoAttachment", attachmentDom.getAttachment());
                getContext().startActivity(intent);
                return;
            }
            // playVideoData serves as the VideoDataCallback, so playback begins whenever the
            // listener delivers the data.
            videoListener.onAttachmentLoad(attachmentDom.getAttachment(), this::playVideoData);
        }
    }

    @Override
    public void onRetry() {
        // A retry is passed to the listener as a click on the attachment.
        if (videoListener != null && attachmentDom != null) {
            videoListener.onAttachmentClick(attachmentDom.getAttachment());
        }
    }


    private void playVideoData(VideoData data) {
        // The cover is hidden first, so it does not show over the video.
        coverView.setVisibility(View.GONE);
        if (videoViewHolder == null) {
            videoViewHolder = new VideoViewHolder();
            // On release the cover comes back and the field is cleared, so the next play attaches
            // a fresh view.
            videoViewHolder.setReleaseListener(() -> {
                coverView.setVisibility(View.VISIBLE);
                videoView = null;
            });
        }

        // Attaching only when the holder has no view keeps repeated plays from adding a second
        // view to the container.
        if (!videoViewHolder.hasVideoView()) {
            videoView = videoViewHolder.attachVideoView(getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            videoContainer.addView(videoView, params);
        }

        String title = getVideoTitle();
        // The holder can already own a view while this field is null, in which case nothing is
        // played.
        if (videoView != null) {
            videoView.setVideoViewListener(new VideoDomViewListener());
            videoView.setAttachment(attachmentDom == null ? null : attachmentDom.getAttachment());
            // Controls are hidden before playback starts.
            videoView.hideControls();
            videoView.playVideo(data, title);
            videoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (videoListener != null) {
            videoListener.onDomLongClick(getAttachmentDom());
        }
        // Always consumes the long click, even when no listener is set.
        return true;
    }

    @Override
    public void setAttachmentDom(AttachmentDom attachmentDom) {
        super.setAttachmentDom(attachmentDom);
        if (attachmentDom != null && attachmentDom.getAttachment() != null) {
            AttVideo attVideo = attachmentDom.getAttachment().getAtt_video();
            // getAtt_video may be null and is passed to the cover as is.
            coverView.setVideoInfo(attVideo);
            coverView.setPlayListener(this);
            if (videoView != null) {
                // An already attached video view is moved to the new attachment, so openAttachment
                // opens the current one.
                videoView.setAttachment(attachmentDom.getAttachment());
            }
        }
    }

    public void setUploadInfo(UploadInfo uploadInfo) {
        if (coverView != null) {
            coverView.setUploadInfo(uploadInfo);
        }
    }

    public void setVideoListener(VideoDomListener videoListener) {
        this.videoListener = videoListener;
    }


    public interface VideoDomListener {
        /**
         * The listener loads the video data and hands it back through dataCallback.
         */
        void onAttachmentLoad(Attachment attachment, VideoDomListener.VideoDataCallback dataCallback);

        void onAttachmentClick(Attachment attachment);

        void onDomLongClick(AttachmentDom attachmentDom);

        interface VideoDataCallback {
            void onVideoData(VideoData videoData);
        }
    }

    /**
     * Maps player events back onto this view: a long press takes the long-click path, and
     * completion swaps the video for the cover.
     */
    public class VideoDomViewListener implements VideoView.VideoViewListener {

        @Override
        public void onTap() {
            onLongClick(VideoDomView.this);
        }

        @Override
        public void onComplete() {
            if (getVideoViewOf(VideoDomView.this) != null) {
                getVideoViewOf(VideoDomView.this).setVisibility(View.GONE);
            }
            getCoverViewOf(VideoDomView.this).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used by the inner listener to read the current video view, which may be null.
     */
    public static VideoView getVideoViewOf(VideoDomView videoDomView) {
        return videoDomView.videoView;
    }

    public static VideoCoverView getCoverViewOf(VideoDomView videoDomView) {
        return videoDomView.coverView;
    }
}
