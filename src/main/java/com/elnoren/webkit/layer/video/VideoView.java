/*
 * Wraps an AttachmentVideoPlayer from the inflated layout, configures it once in the constructor
 * and exposes play, pause, seek, reset and release controls to its host. playVideo turns a
 * VideoData into a VideoItem holding an HD entry, plus an SD entry when one exists, tagged with
 * the current account's puid, then sets up and starts the player. Player events come back through
 * PlayerEventAdapter: long presses and auto-completion go to the VideoViewListener, and leaving
 * full screen goes to the OrientationUtils helper. The enlarge button hands the player to the
 * VideoPlayerHolder singleton and opens LargeVideoActivity, and the static initialized flag then
 * keeps pause() from stopping it.
 */
package com.elnoren.webkit.layer.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;
import com.elnoren.webkit.layer.data.VideoData;

import attachment.videoplayer.VideoPlayerHolder;
import attachment.videoplayer.VideoViewHolder;
import lib.app.mobile.attachment.UriPathResolver;
import lib.app.player.builder.VideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import lib.app.player.listener.callback.VideoCallbackAdapter;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import base.text.StringUtils2;

import java.util.ArrayList;

public class VideoView extends RelativeLayout {
    /**
     * Only read by openAttachment; set from outside through setAttachment.
     */
    public Attachment attachment;
    public AttachmentVideoPlayer player;
    /**
     * Stored for the host and cleared by reset; this class does not otherwise use it.
     */
    public VideoViewHolder videoViewHolder;
    /**
     * Stays null when the view is built from a non-Activity context, so every use is null-checked.
     */
    public OrientationUtils playerHelper;
    /**
     * May be null at any time, since reset clears it; every call through it is guarded.
     */
    public VideoViewListener videoListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public interface VideoViewListener {
        void onTap();
        void onComplete();
    }

    /**
     * Reads the outer view's fields through the static accessors at each event, so a listener set
     * or cleared after the builder ran is still honoured.
     */
    public class PlayerEventAdapter extends VideoCallbackAdapter {
        public PlayerEventAdapter() {
        }

        /**
         * A long press on the player is reported to the listener as onTap.
         */
        @Override
        public void onLongPress(MotionEvent motionEvent) {
            if (getListenerOf(VideoView.this) != null) {
                getListenerOf(VideoView.this).onTap();
            }
        }

        /**
         * Leaving full screen asks the orientation helper to go back, if one was created.
         */
        @Override
        public void onQuitFullscreen(String url, Object... objects) {
            if (getHelperOf(VideoView.this) != null) {
                getHelperOf(VideoView.this).backToProtVideo();
            }
        }

        @Override
        public void onPrepared(String url, Object... objects) {
            super.onPrepared(url, objects);
        }

        /**
         * Only automatic completion at the end of playback reaches onComplete here; notifyComplete
         * is the manual route.
         */
        @Override
        public void onAutoComplete(String url, Object... objects) {
            if (getListenerOf(VideoView.this) != null) {
                getListenerOf(VideoView.this).onComplete();
            }
        }
    }

    public static void triggerOpenLargeVideo(VideoView videoView) {
        videoView.openLargeVideo();
    }

    public static OrientationUtils getHelperOf(VideoView videoView) {
        return videoView.playerHelper;
    }

    public static VideoViewListener getListenerOf(VideoView videoView) {
        return videoView.videoListener;
    }

    private void openLargeVideo() {
        // hand the current player over to the large-video screen
        VideoPlayerHolder.initialized = true;
        VideoPlayerHolder.getInstance().setPlayer(player);
        Intent i = new Intent(getContext(), LargeVideoActivity.class);
        getContext().startActivity(i);
    }

    private void initView(Context context) {
        // Must come before findViewById, which can only find vPlayer once the layout is inflated
        // into this view.
        inflate(getContext(), R.layout.view_note_video, this);
        player = findViewById(R.id.vPlayer);

        if (context instanceof Activity) {
            // OrientationUtils needs an Activity; it is created disabled and is used here only
            // when full screen is left.
            playerHelper = new OrientationUtils((Activity) context, player);
            playerHelper.setEnable(false);
        }

        // The options are applied to the player once, at construction; the enlarge button opens
        // the large-video screen and every player callback goes to a new PlayerEventAdapter.
        new VideoOptionBuilder()
                .setRotateViewAuto(false)
                .setCacheWithPlay(false)
                .setIsTouchWiget(true)
                .setHideKey(false)
                .setNeedShowWifiTip(false)
                .setLockClickListener(new LockClickListener() {
                    @Override
                    public void onClick(View view, boolean b) {

                    }
                })
                .setShowFullAnimation(true)
                .setLockLand(false)
                .setAutoFullWithSize(true)
                .setNeedLockFull(false)
                .setStartAfterPrepared(true)
                .setEnlargeClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        triggerOpenLargeVideo(VideoView.this);
                    }
                })
                .setReleaseWhenLossAudio(true)
                .setVideoAllCallBack(new PlayerEventAdapter())
                .setShowPauseCover(false)
                .setIsTouchWigetFull(true)
                .setRotateWithSystem(true)
                .build(player);
    }

    /**
     * Null data is ignored; otherwise the account manager is expected to hold an account, since
     * its puid is read without a check.
     */
    public void playVideo(VideoData videoData, String title) {
        if (videoData == null) {
            return;
        }

        VideoItem videoItem = buildVideoItem(title, videoData,
                AccountManager.getInstance().getAccount().getPuid());
        player.setUp(videoItem, false, videoItem.getName());
        // Clears state left from an earlier video before playback starts, so reusing one view for
        // several videos begins from a clean state.
        player.resetPlayState();
        player.startPlayLogic();
    }

    /**
     * HD is always the first entry, even if its URL is empty; SD is added only when non-empty.
     * Example: hd "a", sd "" gives [HD]; hd "a", sd "b" gives [HD, SD].
     */
    private VideoItem buildVideoItem(String title, VideoData data, String puid) {
        VideoItem item = new VideoItem();
        VideoAddress address = new VideoAddress();

        ArrayList<ClarityItem> videoAddressList = new ArrayList<>();
        ClarityItem hdItem = new ClarityItem();
        hdItem.setType("HD");
        hdItem.setUrl(data.getHd());
        hdItem.setClarityString(getContext().getString(R.string.clarity_HD));
        videoAddressList.add(hdItem);

        if (!StringUtils2.isEmpty(data.getSd())) {
            ClarityItem sdItem = new ClarityItem();
            sdItem.setType("SD");
            sdItem.setUrl(data.getSd());
            sdItem.setClarityString(getContext().getString(R.string.clarity_SD));
            videoAddressList.add(sdItem);
        }

        address.setCarityList(videoAddressList);
        item.setAddress(address);
        item.setName(title);
        item.setId(data.getObjectid());
        item.setPuid(puid);
        return item;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public VideoViewHolder getVideoViewHolder() {
        return videoViewHolder;
    }

    public void setVideoViewHolder(VideoViewHolder videoViewHolder) {
        this.videoViewHolder = videoViewHolder;
    }

    public void pause() {
        // the player keeps running while it is shown on the large-video screen
        if ((player != null) && player.isInPlayingState() && !VideoPlayerHolder.initialized) {
            player.onVideoPause();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
        }
    }

    public void start() {
        if (player != null) {
            player.startPlayLogic();
        }
    }

    /**
     * Before playback has started the position is stored as the start offset and playback begins
     * there; once started it seeks in place.
     */
    public void seekTo(long seekOnStart) {
        if (player != null) {
            if (!player.isPlayerStarted()) {
                player.setSeekOnStart(seekOnStart);
                player.startPlayLogic();
            } else {
                player.seekTo(seekOnStart);
            }
        }
    }

    /**
     * Returns true only when it paused something, so a caller can tell whether to resume later;
     * unlike pause(), it ignores VideoPlayerHolder.initialized.
     */
    public boolean pauseIfPlaying() {
        if ((player != null) && player.isPlaying()) {
            player.pause();
            return true;
        }

        return false;
    }

    public void reset() {
        // releaseAllVideos acts on the library's global manager, so it stops every player in the
        // process, not only this one.
        GSYVideoManager.releaseAllVideos();
        if (playerHelper != null) {
            playerHelper.releaseListener();
        }
        // Dropping the listener and holder keeps later callbacks from reaching the previous owner.
        videoListener = null;
        videoViewHolder = null;
    }

    public void setVideoViewListener(VideoViewListener listener) {
        this.videoListener = listener;
    }

    /**
     * Lets a host fire the same onComplete path as automatic completion.
     */
    public void notifyComplete() {
        if (videoListener != null) {
            videoListener.onComplete();
        }
    }

    /**
     * Does nothing while no attachment is set.
     */
    public void openAttachment(Context context) {
        if (attachment != null) {
            UriPathResolver.openAttachment(context, attachment);
        }
    }

    public void hideControls() {
        if (player != null) {
            player.hideAllControls();
        }
    }
}
