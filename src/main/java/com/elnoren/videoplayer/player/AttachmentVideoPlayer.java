/*
 * Extends StandardGSYVideoPlayer with a hidden share button in the top bar, long-press reporting
 * and a hand-over of the live MediaPlayer between two instances. createFullscreenPlayer builds a
 * second player on the activity that takes over this one's player, URL, title and state.
 * restoreFromFullscreen moves them back the same way. takeOver also points GSYVideoManager's
 * listener at the receiving player, so playback events follow the media.
 */
package com.elnoren.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoItem;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import lib.app.player.listener.callback.VideoCallbackAdapter;

/**
 * The note page's inline player: plays a VideoItem's first clarity that has an address, reports
 * long presses, and hands its playing media to a full-screen copy and takes it back.
 */
public class AttachmentVideoPlayer extends StandardGSYVideoPlayer {

    private ImageView shareButton;

    public AttachmentVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public AttachmentVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        shareButton = new ImageView(context);
        shareButton.setVisibility(GONE);
        mTopContainer.addView(shareButton);
        GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // Long presses reach the callback only when it is a VideoCallbackAdapter; other
                // callbacks get nothing.
                if (mVideoAllCallBack instanceof VideoCallbackAdapter) {
                    ((VideoCallbackAdapter) mVideoAllCallBack).onLongPress(e);
                }
            }
        });
        // Consuming ACTION_DOWN keeps the rest of the gesture coming to this listener, so the
        // detector can time a long press. Events the listener consumes skip the view's own
        // onTouchEvent.
        setOnTouchListener((v, event) -> detector.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN);
    }

    public boolean setUp(VideoItem item, boolean cacheWithPlay, String title) {
        String url = null;
        for (ClarityItem clarity : item.getAddress().getCarityList()) {
            // Keeps the first non-empty address: for [null, "", "u2", "u3"] the URL becomes "u2".
            // With no non-empty address, it ends as the last clarity's value.
            if (url == null || url.isEmpty()) {
                url = clarity.getUrl();
            }
        }
        mTitleTextView.setText(title);
        return setUp(url, cacheWithPlay, title);
    }

    /**
     * Back to the state before any play: no start offset, nothing prepared.
     */
    public void resetPlayState() {
        mSeekOnStart = -1;
        mHadPrepared = false;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public boolean isPlayerStarted() {
        return mMediaPlayer != null && mHadPrepared;
    }

    public boolean isPlaying() {
        return mCurrentState == CURRENT_STATE_PLAYING;
    }

    public void pause() {
        onVideoPause();
    }

    public void hideAllControls() {
        mTopContainer.setVisibility(GONE);
        mBottomContainer.setVisibility(GONE);
        mStartButton.setVisibility(GONE);
    }

    public void setFullscreenButtonListener(OnClickListener listener) {
        getFullscreenButton().setOnClickListener(listener);
    }

    public ImageView getShareButton() {
        return shareButton;
    }

    public boolean isPortraitVideo() {
        // True only when height exceeds width; a square video or a missing player gives false.
        return mMediaPlayer != null && mMediaPlayer.getVideoHeight() > mMediaPlayer.getVideoWidth();
    }

    /**
     * A player on the activity's screen that carries on with this player's media.
     */
    public AttachmentVideoPlayer createFullscreenPlayer(Activity activity) {
        AttachmentVideoPlayer fullscreen = new AttachmentVideoPlayer(activity);
        fullscreen.takeOver(this);
        return fullscreen;
    }

    /**
     * Takes back the media the full-screen player carried on with.
     */
    public void restoreFromFullscreen(AttachmentVideoPlayer fullscreen) {
        if (fullscreen != null) {
            // A null full-screen player leaves this one unchanged.
            takeOver(fullscreen);
        }
    }

    private void takeOver(AttachmentVideoPlayer from) {
        MediaPlayer player = from.mMediaPlayer;
        int state = from.mCurrentState;
        mUrl = from.mUrl;
        mTitle = from.mTitle;
        mHadPrepared = from.mHadPrepared;
        mTitleTextView.setText(mTitle);
        // Clears the source's reference first, so that only the receiver holds the MediaPlayer
        // after the hand-over.
        from.mMediaPlayer = null;
        mMediaPlayer = player;
        GSYVideoManager.instance().setListener(this);
        // The copied state is applied after the player is in place, so the receiver's controls
        // show the source's state, such as playing or paused.
        setStateAndUi(state);
        if (player != null) {
            listenTo(player);
        }
    }
}
