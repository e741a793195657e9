/*
 * Adds to StandardGSYVideoPlayer a hidden overlay layer and share, screenshot, speed and danmaku
 * controls. It also adds a Wi-Fi check before playback starts and forwards long press,
 * seek-complete and completion to a VideoCallbackAdapter callback. The constructor builds the
 * controls and replaces the start button's click with clickStart, and setUp picks one URL from a
 * VideoItem by defaultClarity. Danmaku clicks go to a DanmuListener; the button's selected state
 * is set through setDanmuState or read from the DanmuManager. Full screen is judged by the
 * activity's requested orientation and left by clicking the full-screen button.
 */
package com.elnoren.videoplayer.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoItem;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import app.core.player.callback.listener.ScreenshotListener;
import app.core.player.danmu.DanmuListener;
import app.core.player.danmu.DanmuManager;
import app.core.player.dialog.WifiDialogListener;
import lib.app.player.listener.callback.VideoCallbackAdapter;

/**
 * The app's video player: clarities, danmaku, screenshot, share, speed, the Wi-Fi prompt and a
 * long-press hook on top of the standard player.
 */
public class ExtendVideoPlayer extends StandardGSYVideoPlayer {

    private final ImageView shotScreenButton;
    private final ImageView shareButton;
    private final TextView speedButton;
    private final ImageView danmuButton;
    private final FrameLayout upperView;
    private final GestureDetector gestureDetector;
    /**
     * Clarity type that setUp prefers, compared with equals against each ClarityItem type.
     */
    private String defaultClarity = "HD";
    private String subtitleUrl;
    /**
     * Current playback speed, cycled by changeSpeed through 1.0, 1.5 and 2.0.
     */
    private float speed = 1f;
    private WifiDialogListener wifiDialogListener;
    private DanmuListener danmuListener;
    private DanmuManager danmuManager;

    public ExtendVideoPlayer(Context context) {
        super(context);
        upperView = new FrameLayout(context);
        upperView.setVisibility(GONE);
        // Full-size overlay, hidden until a caller shows it through getUpperView.
        addView(upperView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shotScreenButton = new ImageView(context);
        shotScreenButton.setVisibility(GONE);
        shareButton = new ImageView(context);
        shareButton.setVisibility(GONE);
        speedButton = new TextView(context);
        speedButton.setVisibility(GONE);
        speedButton.setText("1.0X");
        speedButton.setOnClickListener(v -> changeSpeed());
        danmuButton = new ImageView(context);
        danmuButton.setOnClickListener(v -> {
            if (danmuListener != null) {
                // A plain click asks the listener to open danmaku with false. A long click opens
                // the settings and is consumed, so no click follows it.
                danmuListener.onOpenDanmu(false);
            }
        });
        danmuButton.setOnLongClickListener(v -> {
            if (danmuListener != null) {
                danmuListener.onOpenSetting();
            }
            return true;
        });
        mTopContainer.addView(shareButton);
        mBottomContainer.addView(speedButton, 0);
        // Both go in at index 0, so the danmaku button ends up first, then the speed button, both
        // ahead of the bar's existing controls.
        mBottomContainer.addView(danmuButton, 0);
        addView(shotScreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL));
        // Replaces the base start handling with clickStart, which adds the Wi-Fi check.
        mStartButton.setOnClickListener(v -> clickStart());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (mVideoAllCallBack instanceof VideoCallbackAdapter) {
                    ((VideoCallbackAdapter) mVideoAllCallBack).onLongPress(e);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event before the children do. Returning true claims each gesture
        // for this player, whatever the children did with it.
        gestureDetector.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return true;
    }

    /**
     * Sets up the address of the default clarity, or the first one.
     */
    public boolean setUp(VideoItem item, boolean cacheWithPlay, String title) {
        String url = null;
        for (ClarityItem clarity : item.getAddress().getCarityList()) {
            // Takes the first URL as a fallback and stops at the first clarity whose type equals
            // defaultClarity. With [SD a, HD b, LD c] and "HD" it gives b; with no HD entry it
            // gives a.
            if (url == null || clarity.getType().equals(defaultClarity)) {
                url = clarity.getUrl();
            }
            if (clarity.getType().equals(defaultClarity)) {
                break;
            }
        }
        mTitleTextView.setText(title);
        return setUp(url, cacheWithPlay, title);
    }

    public void setDefaultClarity(String clarity) {
        defaultClarity = clarity;
    }

    public void setSubtitle(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }

    /**
     * The start button: without Wi-Fi, the prompt asks first.
     */
    private void clickStart() {
        // While the base reports a playing state, the button toggles: paused resumes, anything
        // else pauses. The network check runs only otherwise.
        if (isInPlayingState()) {
            if (mCurrentState == CURRENT_STATE_PAUSE) {
                resumeVideo();
            } else {
                pauseVideo();
            }
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Wi-Fi starts playback at once; no active network or any other network type falls through
        // to the prompt.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            startPlay();
            return;
        }
        new AlertDialog.Builder(getContext())
                .setMessage("当前为非wifi网络，是否继续播放？")
                .setPositiveButton("继续播放", (dialog, which) -> {
                    startPlay();
                    if (wifiDialogListener != null) {
                        wifiDialogListener.onConfirm();
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    if (wifiDialogListener != null) {
                        wifiDialogListener.onCancel();
                    }
                })
                .show();
    }

    private void changeSpeed() {
        // Steps by 0.5 until 2.0, then wraps: 1.0 to 1.5 to 2.0 to 1.0. Float formatting gives
        // labels like "1.5X" and "2.0X".
        speed = speed >= 2f ? 1f : speed + 0.5f;
        speedButton.setText(speed + "X");
        // Before preparation, only the field and the label change; the speed reaches the
        // MediaPlayer only when one is prepared.
        if (mMediaPlayer != null && mHadPrepared) {
            mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(speed));
        }
    }

    public void startPlay() {
        startPlayLogic();
    }

    public void pauseVideo() {
        onVideoPause();
    }

    public void resumeVideo() {
        onVideoResume();
    }

    public boolean isPrepared() {
        return mHadPrepared && mMediaPlayer != null;
    }

    @Override
    public void onSeekComplete() {
        if (mVideoAllCallBack instanceof VideoCallbackAdapter) {
            ((VideoCallbackAdapter) mVideoAllCallBack).onSeekComplete(mUrl, mTitle, this);
        }
    }

    @Override
    public void onCompletion() {
        // Base completion handling runs first; then the callback hears onStopped with the URL,
        // title and this player.
        super.onCompletion();
        if (mVideoAllCallBack instanceof VideoCallbackAdapter) {
            ((VideoCallbackAdapter) mVideoAllCallBack).onStopped(mUrl, mTitle, this);
        }
    }

    /**
     * Captures the frame at the current position, off the main thread, and hands it over on it.
     */
    public void takeScreenshot(final ScreenshotListener listener) {
        final String url = mUrl;
        // The position is read in milliseconds on the calling thread and turned into the
        // microseconds getFrameAtTime takes: 12,345 ms gives 12,345,000 µs.
        final long positionUs = getCurrentPositionWhenPlaying() * 1000L;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap frame = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(url, new java.util.HashMap<>());
                // The single-argument form picks the nearest sync frame, so the image can differ
                // from the frame on screen.
                frame = retriever.getFrameAtTime(positionUs);
            } catch (RuntimeException e) {
                // A failing source or position only prints the trace; the bitmap then stays null
                // and the listener is never called.
                e.printStackTrace();
            } finally {
                try {
                    // Released in finally whether or not the frame was read; errors from release
                    // are dropped.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            final Bitmap bitmap = frame;
            if (bitmap != null) {
                // Delivered on the main looper so the listener may touch views.
                main.post(() -> listener.onScreenshot(bitmap));
            }
        }).start();
    }

    public void setShotscreenEnable(boolean enable) {
        shotScreenButton.setVisibility(enable ? VISIBLE : GONE);
    }

    public ImageView getShotScreenButton() {
        return shotScreenButton;
    }

    public ImageView getShareButton() {
        return shareButton;
    }

    public TextView getSpeedButton() {
        return speedButton;
    }

    public View getLoadingView() {
        return mLoadingProgressBar;
    }

    public ViewGroup getUpperView() {
        return upperView;
    }

    public void setShowCenterPlayButton(boolean show) {
        mStartButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setFullscreenButtonVisibility(int visibility) {
        mFullscreenButton.setVisibility(visibility);
    }

    public void setFullscreenButtonListener(OnClickListener listener) {
        mFullscreenButton.setOnClickListener(listener);
    }

    public void setWifiDialogClickListener(WifiDialogListener listener) {
        wifiDialogListener = listener;
    }

    public void setDanmuListener(DanmuListener listener) {
        danmuListener = listener;
    }

    public void setDanmuManager(DanmuManager manager) {
        danmuManager = manager;
    }

    /**
     * Whether the danmaku button shows, and whether it shows as switched on.
     */
    public void setDanmuState(boolean visible, boolean on) {
        danmuButton.setVisibility(visible ? VISIBLE : GONE);
        danmuButton.setSelected(on);
    }

    public void refreshDanmuSwitch() {
        danmuButton.setSelected(danmuManager != null && danmuManager.isShown());
    }

    public boolean isFullscreen() {
        if (!(getContext() instanceof Activity)) {
            return false;
        }
        int orientation = ((Activity) getContext()).getRequestedOrientation();
        // Only fixed landscape and reverse landscape count. Sensor-driven or unspecified
        // orientations, or a non-activity context, read as not full screen.
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    /**
     * Leaves full screen through the full-screen button, so its listener turns the screen back.
     */
    public void exitFullscreen() {
        if (isFullscreen()) {
            // Goes through the button, so whatever listener it holds, such as one given to
            // setFullscreenButtonListener, performs the exit. Outside full screen nothing happens.
            mFullscreenButton.performClick();
        }
    }
}
