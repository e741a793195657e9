/*
 * Full-screen video screen that takes over the player held in VideoPlayerHolder. onCreate sets the
 * orientation from the holder player's portrait flag, then 50 ms later builds the layout with a
 * full-screen player created from that holder player. When the screen is destroyed, playback is
 * handed back through restoreFromFullscreen and the holder is released. The pauseOnPause flag
 * decides whether leaving pauses the video, and it is cleared when the user leaves through the
 * back or full-screen button.
 */
package com.elnoren.webkit.layer.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.elnoren.videoplayer.player.AttachmentVideoPlayer;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.media.player.listener.VideoEventCallback;
import app.base.media.util.WindowHelper;
import app.base.mobile.ui.device.DeviceUtil;
import attachment.videoplayer.VideoPlayerHolder;
import attachment.videoplayer.VideoViewHolder;

@NBSInstrumented
public class LargeVideoActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Cleared just before finishing through the back or full-screen button, so onPause, which runs
     * as the activity finishes, skips onVideoPause.
     */
    public boolean pauseOnPause = true;
    /**
     * Set once in setupOrientation and read by shouldOffsetLeft.
     */
    public boolean portrait;
    /**
     * Null until the delayed buildLayout runs, and it stays null if the holder has no player,
     * which is why onPause and onResume check it first.
     */
    public AttachmentVideoPlayer player;
    public NBSTraceUnit _nbs_trace;

    public LargeVideoActivity() {
    }

    private View buildLayout() {
        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(Color.BLACK);
        // With no holder player only the empty black root is shown, and player stays null.
        if (VideoPlayerHolder.getInstance().getPlayer() == null) {
            return root;
        }
        player = VideoPlayerHolder.getInstance().getPlayer().createFullscreenPlayer(this);
        // Pressing the full-screen button here leaves this screen the same way as the back button,
        // without pausing.
        player.setFullscreenButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                pauseOnPause = false;
                LargeVideoActivity.this.finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // When the video plays to its end, the inline view is told of the completion, as for the
        // inline player, and this screen closes.
        player.setVideoAllCallBack(new VideoEventCallback() {
            @Override
            public void onEvent(String event, Object... args) {
                if ("onAutoComplete".equals(event)) {
                    VideoViewHolder.notifyVideoComplete();
                    finish();
                }
            }
        });
        player.getBackButton().setOnClickListener(this);
        player.getShareButton().setVisibility(View.VISIBLE);
        player.getShareButton().setOnClickListener(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // On a notched device in landscape the player is shifted right by a 75-pixel left margin,
        // while portrait videos keep the full width.
        if (shouldOffsetLeft()) {
            lp.leftMargin = 75;
        }
        root.addView(player, lp);
        return root;
    }

    private boolean shouldOffsetLeft() {
        return DeviceUtil.hasNotch(this) && !portrait;
    }

    private void setupOrientation() {
        // Landscape is forced only for non-portrait videos. Portrait videos keep the current
        // orientation. Without a holder player (see buildLayout) the video counts as landscape.
        portrait = VideoPlayerHolder.getInstance().getPlayer() != null
                && VideoPlayerHolder.getInstance().getPlayer().isPortraitVideo();
        if (!portrait) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Back finishes without pausing, and share opens the video attachment through
        // VideoViewHolder with this activity as context.
        if (v == player.getBackButton()) {
            pauseOnPause = false;
            finish();
        } else if (v == player.getShareButton()) {
            VideoViewHolder.openVideoAttachment(this);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(LargeVideoActivity.class.getName());
        super.onCreate(savedInstanceState);
        tintNavigationBar(this);
        WindowHelper.apply(this);
        setupOrientation();

        // 延迟50ms再设置内容视图
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setContentView(buildLayout());
            }
        }, 50);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public static void tintNavigationBar(Activity activity) {
        // Below API level 23 the navigation bar colour is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window w = activity.getWindow();
        w.setNavigationBarColor(Color.BLACK);
    }

    @Override
    public void onDestroy() {
        // Only when the holder still has a player is the full-screen player's state given back to
        // it. After that the holder is released and marked uninitialized.
        AttachmentVideoPlayer holderPlayer = VideoPlayerHolder.getInstance().getPlayer();
        if (holderPlayer != null) {
            holderPlayer.restoreFromFullscreen(player);
            VideoPlayerHolder.getInstance().release();
            VideoPlayerHolder.initialized = false;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Skipped when the user leaves through back or full-screen, because pauseOnPause is false
        // then. Any other pause, such as another activity coming on top, still pauses the video.
        if (this.player != null && pauseOnPause) {
            this.player.onVideoPause();
        }
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(LargeVideoActivity.class.getName());
        super.onResume();
        // Does nothing while the delayed layout has not yet created the player.
        if (this.player != null) {
            this.player.onVideoResume();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, LargeVideoActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(LargeVideoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(LargeVideoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(LargeVideoActivity.class.getName());
        super.onStop();
    }

}
