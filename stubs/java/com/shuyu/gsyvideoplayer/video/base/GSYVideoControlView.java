package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.LockClickListener;

/**
 * Stand-in for GSYVideoPlayer's GSYVideoControlView: the player's controls (built in code here),
 * the cover and the lock.
 */
public abstract class GSYVideoControlView extends GSYVideoView {

    protected ImageView mBackButton;
    protected TextView mTitleTextView;
    protected ImageView mStartButton;
    protected ImageView mFullscreenButton;
    protected ImageView mLockScreen;
    protected View mLoadingProgressBar;
    protected RelativeLayout mThumbImageViewLayout;
    protected View mThumbImageView;
    protected LinearLayout mTopContainer;
    protected LinearLayout mBottomContainer;
    protected LockClickListener mLockClickListener;
    protected boolean mLockCurScreen;
    protected boolean mIsTouchWiget = true;
    protected int mDismissControlTime = 2500;

    public GSYVideoControlView(Context context) {
        super(context);
        mThumbImageViewLayout = new RelativeLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(-1, -1));
        mTopContainer = new LinearLayout(context);
        mBackButton = new ImageView(context);
        mTitleTextView = new TextView(context);
        mTopContainer.addView(mBackButton);
        mTopContainer.addView(mTitleTextView);
        addView(mTopContainer, new LayoutParams(-1, -2));
        mBottomContainer = new LinearLayout(context);
        mFullscreenButton = new ImageView(context);
        mBottomContainer.addView(mFullscreenButton);
        addView(mBottomContainer, new LayoutParams(-1, -2, android.view.Gravity.BOTTOM));
        mStartButton = new ImageView(context);
        addView(mStartButton, new LayoutParams(-2, -2, android.view.Gravity.CENTER));
        mLoadingProgressBar = new ProgressBar(context);
        addView(mLoadingProgressBar, new LayoutParams(-2, -2, android.view.Gravity.CENTER));
        mLockScreen = new ImageView(context);
        addView(mLockScreen, new LayoutParams(-2, -2, android.view.Gravity.CENTER_VERTICAL));
        mLockScreen.setOnClickListener(v -> {
            mLockCurScreen = !mLockCurScreen;
            if (mLockClickListener != null) {
                mLockClickListener.onClick(v, mLockCurScreen);
            }
        });
    }

    public abstract void startPlayLogic();

    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
        mLoadingProgressBar.setVisibility(state == CURRENT_STATE_PREPAREING ? VISIBLE : GONE);
        if (state == CURRENT_STATE_PLAYING) {
            removeCallbacks(hideControls);
            postDelayed(hideControls, mDismissControlTime);
        }
    }

    private final Runnable hideControls = () -> {
        mTopContainer.setVisibility(GONE);
        mBottomContainer.setVisibility(GONE);
    };

    public ImageView getBackButton() {
        return mBackButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public ImageView getStartButton() {
        return mStartButton;
    }

    public RelativeLayout getThumbImageViewLayout() {
        return mThumbImageViewLayout;
    }

    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageView = view;
        mThumbImageViewLayout.addView(view, new ViewGroup.LayoutParams(-1, -1));
    }

    public void setLockClickListener(LockClickListener listener) {
        mLockClickListener = listener;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setDismissControlTime(int dismissControlTime) {
        mDismissControlTime = dismissControlTime;
    }
}
