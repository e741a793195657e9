/*
 * Cover card for a video attachment. It shows the cover image, size and duration, and switches
 * between play button, waiting indicator, upload progress and upload error as data arrives.
 * setVideoInfo sets up the card from the video, and later setUploadInfo calls change it only while
 * the video has no objectId2. Taps on the play button and on the error view both go to one
 * PlayListener, as onPlay or onRetry.
 */
package com.elnoren.webkit.layer.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.util.TimeFormatter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.webkit.layer.StorageUnit;
import com.elnoren.webkit.layer.bean.UploadInfo;
import com.elnoren.webkit.layer.widget.UploadProgressView;
import com.elnoren.webkit.layer.widget.UploadWaitingView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import common.util.EmptyChecker;
import app.core.base.util.ScreenUtils;
import app.util.common.BitmapSaver;

public class VideoCoverView extends FrameLayout {

    public ImageView coverView;
    public ImageView playButton;
    public TextView sizeText;
    public TextView durationText;
    public UploadProgressView uploadProgress;
    public UploadWaitingView uploadWaiting;
    public View errorView;

    public AttVideo video;

    public PlayListener playListener;

    /**
     * Shared by the play button and the error view, which are told apart by view id, and with no
     * PlayListener set a tap does nothing.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.iv_play) {
                if (playListener != null) {
                    playListener.onPlay();
                }
            } else if (id == R.id.upload_error) {
                if (playListener != null) {
                    playListener.onRetry();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public VideoCoverView(Context context) {
        this(context, null);
    }

    public VideoCoverView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void styleErrorView() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#73000000"));
        drawable.setCornerRadius(ScreenUtils.dp2px(getContext(), 25));
        drawable.setShape(GradientDrawable.OVAL);

        errorView.setBackground(drawable);
        // A tap on the error view goes through clickListener to onRetry.
        errorView.setOnClickListener(clickListener);
    }

    private void styleUploadProgress() {
        // Widths and text size are given in dp and converted to pixels, so they keep the same
        // physical size on any screen density.
        uploadProgress.setOuterWidth(ScreenUtils.dp2px(getContext(), 3));
        uploadProgress.setOuterColor("#00000000");
        uploadProgress.setOuterProgressColor("#0082DA");
        uploadProgress.setProgressTextColor("#FFFFFF");
        uploadProgress.setProgressTextSize(ScreenUtils.dp2px(getContext(), 10));
        uploadProgress.setBackgroundColor("#66000000");
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.webview_video_cover_view, this);
        coverView = findViewById(R.id.iv_cover);
        playButton = findViewById(R.id.iv_play);
        sizeText = findViewById(R.id.tv_size);
        // The duration view id comes from the com.fanzhou R class, not com.elnoren.mobile.
        durationText = findViewById(com.fanzhou.R.id.tv_duration);

        playButton.setOnClickListener(clickListener);

        uploadProgress = findViewById(R.id.upload_progress);
        uploadWaiting = findViewById(R.id.upload_waiting);
        errorView = findViewById(R.id.upload_error);

        styleUploadProgress();
        styleErrorView();
    }

    private void hideUploadError() {
        errorView.setVisibility(GONE);
        sizeText.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * Shows the error view and turns the size text into a failure message in another colour,
     * making the text visible even if it was hidden.
     */
    private void showUploadError() {
        errorView.setVisibility(VISIBLE);
        sizeText.setTextColor(Color.parseColor("#F33F34"));
        sizeText.setText("上传失败！点击重新上传");
        sizeText.setVisibility(VISIBLE);
    }

    public void setVideoInfo(AttVideo video) {

        // A null video leaves both the view and the stored video unchanged.
        if (video == null) {
            return;
        }

        this.video = video;

        // Clears any error left from an earlier upload before the new data is shown.
        hideUploadError();

        // 封面
        BitmapSaver.display(getContext(), video.getCoverUrl(), coverView);

        // 视频大小
        String size = StorageUnit.BYTES.size(video.getFileLength());
        sizeText.setText(size);

        // The video length is multiplied by 1000 as a long before formatting, so the product is
        // computed in long arithmetic.
        String duration = TimeFormatter.format(video.getVideoLength() * 1000L, TimeFormatter.Format.TT, 2);
        durationText.setText(duration);

        uploadProgress.setVisibility(GONE);

        // Without objectId2 the video is treated as not yet uploaded. It shows no play button,
        // only the waiting indicator, until setUploadInfo changes that.
        if (EmptyChecker.isEmpty(video.getObjectId2())) {
            playButton.setVisibility(GONE);
            uploadWaiting.showWaiting();
        } else {
            playButton.setVisibility(VISIBLE);
            uploadWaiting.hideWaiting();
        }

    }

    public void setUploadInfo(UploadInfo info) {

        if (info == null) {
            return;
        }

        // Once the video has an objectId2, upload updates are ignored, so they cannot hide the
        // play button or show an error.
        if (video != null && EmptyChecker.isNotEmpty(video.getObjectId2())) {
            return;
        }

        uploadWaiting.hideWaiting();

        // Status 0 replaces the progress with the error view. Any other status hides the error,
        // and only status 1 changes anything more.
        if (info.status == 0) {
            uploadProgress.setVisibility(GONE);
            showUploadError();
        } else {
            hideUploadError();
        }

        // uploading or finished
        if (info.status == 1) {
            // When current equals total the upload counts as finished, so the play button returns
            // and the total size is shown.
            if (info.curProgress == info.totalProgress) {
                playButton.setVisibility(VISIBLE);
                uploadProgress.setVisibility(GONE);
                sizeText.setText(StorageUnit.BYTES.size(info.totalSize));
            } else {
                playButton.setVisibility(GONE);
                uploadProgress.setVisibility(VISIBLE);
                // The percentage uses long integer division and rounds down: 45 of 120 gives 4500
                // / 120 = 37.
                uploadProgress.setProgress(info.curProgress * 100 / info.totalProgress);

                // The size text shows the current and total sizes only while the progress view
                // displays its own text.
                if (uploadProgress.isShowProgressText()) {
                    String size = StorageUnit.BYTES.size(info.curProgress) + "/" + StorageUnit.BYTES.size(info.totalProgress);
                    sizeText.setText(size);
                }
            }
        }
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public interface PlayListener {
        void onPlay();

        void onRetry();
    }
}
