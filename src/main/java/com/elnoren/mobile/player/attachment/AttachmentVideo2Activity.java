/*
 * Plays one video attachment taken from the launching intent, in a player taken from a shared pool
 * (or newly built) and placed in the layout's container. onCreate creates the address loader and
 * wires the player, then reads the attachment and start position and calls loadVideo. loadVideo
 * either plays a direct att_video URL at once or asks the loader for addresses, which are then
 * cast to another screen or built into a VideoItem and played. The videoItem built here is shared
 * by forwarding, gallery saving and cloud saving, which take its HD or SD URL and reuse a cached
 * file or download one into cacheFile. Back returns the current position as the activity result,
 * and onDestroy cancels any download and releases the players, orientation listener and danmaku.
 */
package com.elnoren.mobile.player.attachment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttNoteVideo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardVideoInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.player.danmu.view.VideoReportView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.core.base.activity.BaseActivity;
import common.network.HttpHeaders;
import common.util.EmptyChecker;
import app.core.base.util.ScreenUtils;
import app.core.mobile.clouddisk.CloudDiskPicker;
import app.core.mobile.clouddisk.CloudDiskSaver;
import app.core.mobile.forward.ForwardHelper;
import app.core.mobile.media.player.VideoLauncher;
import app.core.mobile.video.danmaku.DanmakuController;
import app.core.mobile.video.play.VideoAddressLoader;
import app.core.mobile.video.play.VideoPlayerPool;
import app.core.player.callback.listener.ScreenshotListener;
import lib.app.player.listener.callback.VideoCallbackAdapter;
import app.core.player.danmu.DanmuFilters;
import app.core.player.danmu.DanmuListener;
import app.core.player.danmu.DanmuManager;
import app.core.player.dialog.WifiDialogListener;
import app.base.util.AppInfo;
import app.util.common.BitmapSaver;
import base.text.StringUtils2;
import app.common.util.ToastUtils;
import app.util.file.CacheDirManager;
import app.util.file.CoverPathHelper;
import app.util.json.GsonHolder;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 普通视频播放
 */
@NBSInstrumented
public class AttachmentVideo2Activity extends BaseActivity {

    /**
     * 历史播放进度
     */
    public long playPosition;
    public Handler handler = new Handler();
    // 附件实体
    public Attachment attachment;
    // 播放器
    public ExtendVideoPlayer player;
    // 弹幕管理器
    public DanmakuController danmakuManager;
    /**
     * Replaced by a newly inflated popup on every long press; each of its actions dismisses it
     * after starting the action.
     */
    public PopupWindow optionsPopup;
    /**
     * Created in initPlayer once the player exists. Its screen type decides whether back leaves
     * fullscreen or closes the activity, and the lock button switches it off and on.
     */
    public OrientationUtils orientationUtils;
    /**
     * Its clarity list holds HD first and SD second when present, and getHdUrl and getSdUrl read
     * it. Those two methods assume it is non-null, so every caller checks it first.
     */
    public VideoItem videoItem;
    /**
     * Created in onCreate before loadVideo runs. loadVideo sets its callback before calling load,
     * so the result of the lookup always reaches that callback.
     */
    public VideoAddressLoader helper;
    //播放器视频转码重试次数
    public int retryCount = 0;
    /**
     * Found in initPlayer after setContentView, so the layout must already be set when initPlayer
     * runs.
     */
    public RelativeLayout container;
    /**
     * Holds the most recent download. Back and onDestroy both cancel it if one exists.
     */
    public DownloadTask downloadTask;
    /**
     * Set by saveOrDownload from the download path of the URL. downloadVideo writes into it and
     * its taskEnd reads it, so saveOrDownload must run before downloadVideo.
     */
    public File cacheFile;
    public NBSTraceUnit _nbs_trace;

    /**
     * Shared by the hardware back key and the player's back button. In landscape, back first
     * leaves fullscreen; otherwise it goes through onBackPressed, so the play position is still
     * reported.
     */
    private void handleBackKey() {
        if (orientationUtils != null && orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            player.exitFullscreen();
        } else {
            onBackPressed();
        }
    }

    /**
     * 转发视频
     */
    private void forwardVideo() {
        // A missing item, address or clarity list stops forwarding with the not-found toast.
        if (videoItem == null || videoItem.getAddress() == null || videoItem.getAddress().getCarityList() == null) {
            ToastUtils.show(this, "视频不存在!");
        } else {
            if (videoItem != null) {
                // HD is preferred and SD is the fallback. When both are empty the method ends
                // without any message.
                String localPath = getHdUrl();
                if (StringUtils2.isEmpty(localPath)) {
                    localPath = getSdUrl();
                }
                if (!StringUtils2.isEmpty(localPath)) {
                    ArrayList<Attachment> attachmentList = new ArrayList<>();
                    // Starts as the received attachment. For a note video that carries non-blank
                    // sub-object JSON, it is replaced by the attachment parsed from that JSON, and
                    // the parsed copy is what gets forwarded.
                    Attachment cAttachment = attachment;
                    if (attachment != null) {
                        if (attachment.getAtt_noteVideo() != null) {
                            String json = attachment.getAtt_noteVideo().getSubObjectJsonString();
                            if (!StringUtils2.isBlank(json)) {
                                Gson gson = GsonHolder.get();
                                Type type = new TypeToken<Attachment>() {
                                }.getType();
                                cAttachment = (Attachment) (!(gson instanceof Gson) ? gson.fromJson(json, type)
                                        : NBSGsonInstrumentation.fromJson(gson, json, type));
                            }
                        }
                        // A parse that yields null ends forwarding with no message.
                        if (cAttachment == null)
                            return;
                        // A video part is forwarded with mode 3 and one video info carrying the
                        // chosen URL as local path and the cover URL as both image and thumbnail.
                        // A cloud-disk part is forwarded with mode 1 and source type 18. With
                        // neither part nothing is sent.
                        if (cAttachment.getAtt_video() != null) {
                            ForwardVideoInfo forwardVideoInfo = new ForwardVideoInfo();
                            forwardVideoInfo.setLocalPath(localPath);
                            forwardVideoInfo.setImgUrl(cAttachment.getAtt_video().getCoverUrl());
                            forwardVideoInfo.setThumbnailUrl(cAttachment.getAtt_video().getCoverUrl());
                            attachmentList.add(cAttachment);
                            List<ForwardVideoInfo> videoInfos = new ArrayList<>();
                            videoInfos.add(forwardVideoInfo);
                            SourceData sourceData = new SourceData();
                            sourceData.setVideoInfoList(videoInfos);
                            ForwardHelper.forward(this, 3, sourceData, attachmentList, 0);
                        } else if (cAttachment.getAtt_clouddisk() != null) {
                            SourceData sourceData = new SourceData();
                            sourceData.setSourceType(18);
                            attachmentList.add(cAttachment);
                            ForwardHelper.forward(this, 1, sourceData, attachmentList, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * 加载弹幕
     */
    private void loadDanmaku() {
        // Ids are picked in the order att_video, cloud disk (whose file id serves as object id),
        // then note video, the same order as onOpenDanmu. Callers must have set attachment,
        // because it is dereferenced without a check.
        String objectId;
        String resId;
        AttVideo video = attachment.getAtt_video();
        if (video != null) {
            objectId = attachment.getAtt_video().getObjectId2();
            resId = attachment.getAtt_video().getResid();
        } else if (attachment.getAtt_clouddisk() != null) {
            objectId = attachment.getAtt_clouddisk().getFileId();
            resId = attachment.getAtt_clouddisk().getResid();
        } else if (attachment.getAtt_noteVideo() != null) {
            objectId = attachment.getAtt_noteVideo().getObjectId2();
            resId = attachment.getAtt_noteVideo().getResid();
        } else {
            objectId = "";
            resId = "";
        }
        // With no object id the player's danmaku state is switched off and the controller never
        // loads. Otherwise the controller loads by resource id and object id.
        if (EmptyChecker.isEmpty(objectId)) {
            if (player != null)
                player.setDanmuState(false, false);
        } else {
            if (danmakuManager != null) {
                danmakuManager.loadDanmu(resId, objectId, false);
            }
        }
    }

    /**
     * 获取高清视频Url
     */
    private String getHdUrl() {
        // Returns the URL of the first entry typed "HD", or "" when the address is missing or no
        // entry matches. For an item from buildVideoItem the HD entry is first and holds videoUrl,
        // so buildVideoItem("a", t, null, "b") gives "a" here.
        String result = "";
        VideoAddress videoAddress = videoItem.getAddress();
        if (videoAddress == null) {
            return result;
        }
        List<ClarityItem> clarityList = videoAddress.getCarityList();
        for (ClarityItem item : clarityList) {
            if (StringUtils2.isEqual("HD", item.getType())) {
                result = item.getUrl();
                break;
            }
        }
        return result;
    }

    /**
     * 获取标清视频Url
     */
    private String getSdUrl() {
        // Same lookup for type "SD". buildVideoItem omits the SD entry when sdUrl is empty, and
        // then this returns "".
        String result = "";
        VideoAddress videoAddress = videoItem.getAddress();
        if (videoAddress == null) {
            return result;
        }
        List<ClarityItem> clarityList = videoAddress.getCarityList();
        for (ClarityItem item : clarityList) {
            if (StringUtils2.isEqual("SD", item.getType())) {
                result = item.getUrl();
                break;
            }
        }
        return result;
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // This one manager instance is handed both to the player and to initDanmaku, so both share
        // it.
        final DanmuManager danmuManager = new DanmuManager();
        container = findViewById(R.id.rl_container);
        // A pooled player may still sit in another parent. It is detached first because a view can
        // have only one parent, and addView would throw otherwise.
        player = VideoPlayerPool.getInstance().getPlayer();
        if (player == null) {
            player = new ExtendVideoPlayer(this);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.END_OF);
        ViewGroup targetParent = (ViewGroup) player.getParent();
        if (targetParent != null) {
            targetParent.removeView(player);
        }
        container.addView(player, layoutParams);

        player.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                handleBackKey();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        //操作控制类
        orientationUtils = new OrientationUtils(this, player);

        //竖屏切全屏
        player.setFullscreenButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                orientationUtils.resolveByClick();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        //设置播放回调
        player.setVideoAllCallBack(new VideoCallbackAdapter() {
            @Override
            public void onStopped(String url, Object... objects) {
                if (danmakuManager != null) {
                    danmakuManager.stopDanmu();
                }
            }

            @Override
            public void onSeekComplete(String url, Object... objects) {
                // After a seek the danmaku layer seeks to the new position and restarts from it,
                // but only once the controller is prepared. The screenshot button is shown again
                // either way.
                if (danmakuManager != null && danmakuManager.isPrepared()) {
                    danmakuManager.seekTo(player.getCurrentPositionWhenPlaying());
                }
                player.getShotScreenButton().setVisibility(View.VISIBLE);
                if (danmakuManager != null && danmakuManager.isPrepared()) {
                    danmakuManager.start(player.getCurrentPositionWhenPlaying());
                }
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                if (danmakuManager != null) {
                    danmakuManager.stopDanmu();
                }
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                //清除thumb图片
                player.getThumbImageViewLayout().removeAllViews();
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                showOptionsPopup();
            }

            /**
             * 视频转码，重试三次
             */
            @Override
            public void onPlayError(String url, Object... objects) {
                // Trace: the errors at retryCount 0, 1 and 2 each retry on SD, and the count then
                // reaches 3. From the fourth error on, only the toast is shown. videoItem is
                // always set before playback starts in this class, so setUp has an item here.
                if (retryCount < 3) {
                    //切换播放为SD
                    player.setDefaultClarity("SD");
                    player.setUp(videoItem, false, videoItem.getName());
                    player.startPlay();
                } else {
                    ToastUtils.show(AttachmentVideo2Activity.this, "转码中");
                }
                retryCount++;

            }
        });

        //屏幕锁定
        player.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                // While the screen is locked, orientation changes are disabled; unlocking enables
                // them again.
                orientationUtils.setEnable(!lock);
            }
        });

        //是否开启截屏
        player.setShotscreenEnable(true);
        //截屏
        player.getShotScreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The screenshot arrives through the listener and is passed to saveScreenshot,
                // which asks for storage permission itself.
                player.takeScreenshot(new ScreenshotListener() {
                    @Override
                    public void onScreenshot(Bitmap bitmap) {
                        saveScreenshot(bitmap);
                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        //播放控制
        player.setShowCenterPlayButton(true);

        //滑动控制
        player.setIsTouchWiget(true);

        //转发视频
        if (player.getShareButton() != null) {
            player.getShareButton().setVisibility(View.VISIBLE);
            player.getShareButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    forwardVideo();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        //wifi处理
        player.setWifiDialogClickListener(new WifiDialogListener() {
            @Override
            public void onCancel() {
                // Declining playback on the Wi-Fi prompt closes the player. Confirming needs no
                // extra step here.
                finish();
            }

            @Override
            public void onConfirm() {

            }
        });
        //弹幕获取监听
        player.setDanmuListener(new DanmuListener() {
            @Override
            public void onOpenDanmu(boolean fromBottomTab) {
                // Same id selection as loadDanmaku. Note that openDanmu takes objectId before
                // resId, while loadDanmu takes resId first.
                String objectId, resId;
                AttVideo video = attachment.getAtt_video();
                if (video != null) {
                    objectId = attachment.getAtt_video().getObjectId2();
                    resId = attachment.getAtt_video().getResid();
                } else if (attachment.getAtt_clouddisk() != null) {
                    objectId = attachment.getAtt_clouddisk().getFileId();
                    resId = attachment.getAtt_clouddisk().getResid();
                } else if (attachment.getAtt_noteVideo() != null) {
                    objectId = attachment.getAtt_noteVideo().getObjectId2();
                    resId = attachment.getAtt_noteVideo().getResid();
                } else {
                    objectId = "";
                    resId = "";
                }
                if (danmakuManager != null) {
                    danmakuManager.openDanmu(getApplicationContext(), objectId, resId, fromBottomTab);
                }
            }

            @Override
            public void onOpenSetting() {
                if (danmakuManager != null) {
                    danmakuManager.openSetting(AttachmentVideo2Activity.this);
                }
            }
        });

        //初始化弹幕
        player.setDanmuManager(danmuManager);

        // Runs after the player is assigned, because initDanmaku returns early when there is no
        // player.
        initDanmaku(danmuManager);
    }

    /**
     * 加载视频
     */
    private void loadVideo() {
        // The cover is requested first so it can show while addresses load. loadCoverImage does
        // its own check for a playable part.
        loadCoverImage();
        if (attachment.getAtt_video() != null
                || attachment.getAtt_clouddisk() != null
                || attachment.getAtt_noteVideo() != null) {
            // A direct att_video URL plays at once, with no address lookup and no storage
            // permission. A pooled player that is already prepared is resumed rather than
            // restarted. Both this path and the lookup path load danmaku afterwards.
            // Any other player is set up from the URL, as the lookup path sets it up.
            if (attachment.getAtt_video() != null && !StringUtils2.isEmpty(attachment.getAtt_video().getUrl())) {
                player.getLoadingView().setVisibility(View.GONE);
                if (playPosition > 0) {
                    player.setSeekOnStart(playPosition);
                }
                if (player.isPrepared()) {
                    // The item is kept as the lookup path keeps it, for a retry after a play error.
                    videoItem = buildVideoItem(attachment.getAtt_video().getUrl(), attachment.getAtt_video().getFileTitle(), null, null);
                    player.resumeVideo();
                } else {
                    loadVideoAddress(attachment.getAtt_video().getUrl(), null, null);
                }
                loadDanmaku();
                return;
            }
            // The loading view stays visible until the loader reports success or an error.
            player.getLoadingView().setVisibility(View.VISIBLE);
            helper.setCallback(new VideoAddressLoader.Callback() {
                @Override
                public void onSuccess(String videoUrl, String hdUrl, String sdUrl, String mdUrl) {
                    player.getLoadingView().setVisibility(View.GONE);
                    // During an active cast session the addresses go to the cast target and the
                    // activity finishes. Otherwise they are played here.
                    if (canCastScreen(videoUrl, hdUrl, sdUrl, mdUrl)) {
                        castScreen(videoUrl, hdUrl, sdUrl, mdUrl);
                    } else {
                        loadVideoAddress(videoUrl, hdUrl, sdUrl);
                    }
                }

                @Override
                public void onError() {
                    player.getLoadingView().setVisibility(View.GONE);
                }
            });
            // The address lookup runs only after storage permission is granted; a refusal shows a
            // toast and nothing plays.
            new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                if (granted) {
                    helper.load(this, attachment);
                } else {
                    ToastUtils.show(AttachmentVideo2Activity.this, getResources().getString(R.string.public_permission_external_storage_failed));
                }
            });
            // Danmaku loading does not wait for the permission answer or the addresses.
            loadDanmaku();
        }
    }

    /**
     * An attachment with an att_video part is saved as an attachment through the cloud-disk
     * picker, and one without that part does nothing. The else branch runs only when attachment is
     * null and works from the HD URL of videoItem.
     */
    private void saveToCloudDisk() {
        if (attachment != null) {
            if (attachment.getAtt_video() != null) {
                CloudDiskPicker.pick(AttachmentVideo2Activity.this, new CloudDiskPicker.Callback() {
                    @Override
                    public void onSelected(CloudDiskFile1 originParentCloudDiskFile1, CloudDiskFile1 selectedCloudDiskFile1) {
                        CloudDiskSaver.getInstance(AttachmentVideo2Activity.this).saveAttachment(AttachmentVideo2Activity.this, attachment, originParentCloudDiskFile1,
                                selectedCloudDiskFile1, new CloudDiskSaver.ErrorCallback() {
                                    @Override
                                    public void onError(int resultCode, String errorMsg) {
                                        ToastUtils.show(AttachmentVideo2Activity.this, errorMsg);
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        } else {
            new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                if (granted) {
                    if (videoItem != null) {
                        String path = getHdUrl();
                        if (!StringUtils2.isEmpty(path)) {
                            // A remote URL pauses playback and goes through saveOrDownload in mode
                            // 1, which targets the cloud disk. Any other value is treated as a
                            // local file path.
                            if (path.startsWith("http") || path.startsWith("https")) {
                                player.pauseVideo();
                                saveOrDownload(path, 1);
                            } else {
                                saveLocalToCloud(path);
                            }
                        } else {
                            ToastUtils.show(AttachmentVideo2Activity.this, getResources().
                                    getString(R.string.public_permission_external_storage_failed));
                        }
                    }
                } else {
                    ToastUtils.show(AttachmentVideo2Activity.this, getResources().
                            getString(R.string.public_permission_external_storage_failed));
                }
            });
        }
    }

    /**
     * Runs only after storage permission is granted and once videoItem exists. HD is tried before
     * SD. A remote URL pauses playback and is downloaded or reused in mode 2, which targets the
     * gallery, while a local path is copied straight to the gallery.
     */
    private void downloadForGallery() {
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) {
                if (videoItem != null) {
                    String url = getHdUrl();
                    if (StringUtils2.isEmpty(url)) {
                        url = getSdUrl();
                    }
                    if (!StringUtils2.isEmpty(url)) {
                        if (url.startsWith("http") || url.startsWith("https")) {
                            player.pauseVideo();
                            saveOrDownload(url, 2);
                        } else {
                            saveVideoToGallery(url);
                        }
                    } else {
                        // Shown when neither HD nor SD has a URL.
                        ToastUtils.show(AttachmentVideo2Activity.this, getResources().
                                getString(R.string.save_gallery_failed));
                    }
                }
            } else {
                ToastUtils.show(AttachmentVideo2Activity.this, getResources().
                        getString(R.string.public_permission_external_storage_failed));
            }
        });
    }

    /**
     * 加载封面
     */
    private void loadCoverImage() {
        // Picks the first non-blank cover among the video cover, the cloud thumbnail and the note
        // cover. The cached copy from CoverPathHelper is loaded when it exists as a file, and the
        // remote URL otherwise.
        if (attachment == null) {
            return;
        }
        AttVideo attVideo = attachment.getAtt_video();
        AttCloudDiskFile attCloudDiskFile = attachment.getAtt_clouddisk();
        AttNoteVideo attNoteVideo = attachment.getAtt_noteVideo();
        if (attVideo == null && attCloudDiskFile == null && attNoteVideo == null) {
            return;
        }
        // The thumb area stays hidden until showThumbnail has a scaled bitmap to put in it.
        player.getThumbImageViewLayout().setVisibility(View.GONE);
        String url = "";
        String localPath = "";
        if (attVideo != null && !StringUtils2.isBlank(attVideo.getCoverUrl())) {
            url = attVideo.getCoverUrl();
            localPath = CoverPathHelper.getCoverPath(attVideo.getCoverUrl());
        } else if (attCloudDiskFile != null && !StringUtils2.isBlank(attCloudDiskFile.getThumbnail())) {
            url = attCloudDiskFile.getThumbnail();
            localPath = CoverPathHelper.getCoverPath(attCloudDiskFile.getThumbnail());
        } else if (attNoteVideo != null && !StringUtils2.isBlank(attNoteVideo.getCoverUrl())) {
            url = attNoteVideo.getCoverUrl();
            localPath = CoverPathHelper.getCoverPath(attNoteVideo.getCoverUrl());
        }
        // With no cached path the method stops here, and the remote URL is not tried either.
        if (StringUtils2.isEmpty(localPath)) {
            return;
        }
        File imageFile = new File(localPath);
        if (!StringUtils2.isEmpty(localPath) && imageFile.isFile()) {
            RequestOptions requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_default_chat_image)
                    .dontAnimate();
            Glide.with(AttachmentVideo2Activity.this).applyDefaultRequestOptions(requestOptions).asBitmap().load(imageFile).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // Glide delivers the bitmap asynchronously, so an activity already finishing
                    // is skipped rather than given a view.
                    if (BitmapSaver.isFinishing(AttachmentVideo2Activity.this)) {
                        return;
                    }
                    if (resource == null || resource.isRecycled()) {
                        return;
                    }
                    showThumbnail(resource);
                }
            });
        } else {
            // Reached when the cached file is absent, so the cover is fetched from its URL
            // instead. Example: a cover "c" with no cached file loads "c" here.
            if (StringUtils2.isEmpty(url)) {
                return;
            }
            RequestOptions requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_default_chat_image)
                    .dontAnimate();
            Glide.with(AttachmentVideo2Activity.this).applyDefaultRequestOptions(requestOptions).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (BitmapSaver.isFinishing(AttachmentVideo2Activity.this)) {
                        return;
                    }
                    if (resource == null || resource.isRecycled()) {
                        return;
                    }
                    showThumbnail(resource);
                }
            });

        }
    }

    /**
     * Full-screen, focusable popup centred over the player with a transparent background. Each
     * action runs first and then dismisses the popup.
     */
    private void showOptionsPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pw_attachment_video_options, null);
        optionsPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        optionsPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        optionsPopup.setOutsideTouchable(false);
        optionsPopup.setAnimationStyle(R.style.popup_window);
        optionsPopup.showAtLocation(player, Gravity.CENTER, 0, 0);
        TextView tv_forward = contentView.findViewById(R.id.tv_forward);
        tv_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                forwardVideo();
                optionsPopup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        TextView tv_saveGallery = contentView.findViewById(R.id.tv_save_gallery);
        tv_saveGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                downloadForGallery();
                optionsPopup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        TextView tv_saveCloud = contentView.findViewById(R.id.tv_save_cloud);
        tv_saveCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                saveToCloudDisk();
                optionsPopup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                optionsPopup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * A path whose file does not exist ends silently. After the user picks a folder, the file is
     * uploaded and any error message is shown as a toast; cancelling does nothing.
     */
    private void saveLocalToCloud(String path) {
        File localFile = new File(path);
        if (localFile.exists()) {
            CloudDiskPicker.pick(AttachmentVideo2Activity.this, new CloudDiskPicker.Callback() {
                @Override
                public void onSelected(CloudDiskFile1 originParentCloudDiskFile1, CloudDiskFile1 selectedCloudDiskFile1) {
                    CloudDiskSaver.getInstance(AttachmentVideo2Activity.this).saveFile(AttachmentVideo2Activity.this, localFile, originParentCloudDiskFile1,
                            selectedCloudDiskFile1, new CloudDiskSaver.ErrorCallback() {
                                @Override
                                public void onError(int resultCode, String errorMsg) {
                                    ToastUtils.show(AttachmentVideo2Activity.this, errorMsg);
                                }
                            });
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Copies the video into the app cache directory under a millisecond-timestamp name ending in
     * .mp4, then registers that copy with the video collection. A blank path or a missing source
     * ends without a message.
     */
    private void saveVideoToGallery(String path) {
        if (EmptyChecker.isBlank(path)) {
            return;
        }

        if (path.startsWith("file://")) {
            path = path.replace("file://", "");
        }

        File appDir = CacheDirManager.getInstance().getDir("chaoxingmobile_images");
        File currentFile = new File(appDir, System.currentTimeMillis() + ".mp4");

        if (new File(path).exists()) {
            BitmapSaver.copyFile(new File(path), currentFile);
            ContentValues values = new ContentValues();
            // The media row points at the copy through the _data column, so the gallery lists the
            // copy and the source file is left as it is.
            // From Android 10 the provider refuses _data, and writeToGallery writes the bytes instead.
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
            if (!writeToGallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, currentFile)) {
                return;
            }
            // Shown only when writeToGallery succeeded; on failure that method has already shown
            // its own message.
            ToastUtils.show(AttachmentVideo2Activity.this, "视频已保存到相册");
        }
    }

    /**
     * 打开视频播放器
     */
    private void openVideoPlayer(String url) {
        VideoLauncher.launch(this, null, 11, url, null, false, true, true,
                true, true, null, false, -1, "", null,
                null, "");
    }

    @Override
    public void onBackPressed() {
        // A running download is cancelled before the activity leaves.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        // backTime defaults to the seek-on-start position. It is replaced by the live position
        // while the player is playing, or by the duration once playback completed (state 6). The
        // caller receives it as "playTime", plus "cid" when an attachment was loaded.
        long backTime = player.getSeekOnStart();
        if (player.isInPlayingState()) {
            backTime = player.getCurrentPositionWhenPlaying();
        } else if (player.getCurrentState() == GSYVideoView.CURRENT_STATE_AUTO_COMPLETE) {
            backTime = player.getDuration();
        }
        // 返回播放时间
        Intent intent = new Intent();
        if (attachment != null) {
            intent.putExtra("cid", attachment.getCid());
        }
        intent.putExtra("playTime", backTime);
        setResult(RESULT_OK, intent);
        // Cleared before the activity finishes so that later events from the player no longer
        // reach this activity.
        player.setVideoAllCallBack(null);
        super.onBackPressed();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before initPlayer, which looks up the container. initPlayer runs
        // before the attachment is read, because loadVideo needs the player.
        NBSTraceEngine.startTracing(AttachmentVideo2Activity.class.getName());
        super.onCreate(savedInstanceState);
        setNavigationBarColor(this);
        setContentView(R.layout.activity_normal_video2);
        Bundle bundle = getIntent().getExtras();
        helper = new VideoAddressLoader(this);
        initPlayer();
        // Missing extras or a missing attachment close the activity at once. An attachment with
        // none of the three video parts keeps it open without loading anything.
        if (bundle != null) {
            attachment = bundle.getParcelable("videoAttachment");
            playPosition = bundle.getLong("playPosition");
            if (attachment != null) {
                if (attachment.getAtt_video() != null || attachment.getAtt_clouddisk() != null || attachment.getAtt_noteVideo() != null)
                    loadVideo();
            } else {
                finish();
            }
        } else {
            finish();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A download still running is cancelled, as on back.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        // All held players are released, then the orientation listener and danmaku.
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        if (danmakuManager != null) {
            danmakuManager.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, AttachmentVideo2Activity.class.getName());
        // Back is consumed here and routed through handleBackKey, so fullscreen is left first.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses while the activity is in the background and resumes in onResume.
        player.pauseVideo();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AttachmentVideo2Activity.class.getName());
        super.onResume();
        player.resumeVideo();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    public static void setNavigationBarColor(Activity activity) {
        // Below Android M the navigation bar colour is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Creates the danmaku controller, applies a filter keyed on the sender, and gives the
     * controller callbacks into the player.
     */
    private void initDanmaku(DanmuManager danmuManager) {
        if (player == null) {
            return;
        }
        danmakuManager = DanmakuController.create(getApplicationContext());
        // The player's danmaku state starts as (true, false) and the controller starts disabled.
        // loadDanmaku may later switch the player state off.
        player.setDanmuState(true, false);
        danmakuManager.setEnabled(false);
        //设置弹幕过滤器
        danmakuManager.init(this, danmuManager, new DanmuFilters.DanmuFilter() {

            @Override
            public boolean filter(BaseDanmaku danmakuItem) {
                // Returns true only for an item whose tag 1 is a DanmakuTagModel sent by the
                // current account; any other item gives false.
                String uid = AccountManager.getInstance().getAccount().getUid();
                Object tag = danmakuItem.getTag(1);
                if (tag != null && tag instanceof DanmakuTagModel) {
                    if (StringUtils2.isEqual(uid, ((DanmakuTagModel) tag).getSendUid())) {
                        return true;
                    }
                }
                return false;
            }
        });
        //应用播放器操作
        danmakuManager.setPlayerCallbacks(new DanmakuController.PlayerCallbacks() {
            // The controller reads the live position, and it can pause or resume only while the
            // player is in a playing state.
            @Override
            public long getCurrentPosition() {
                return player.getCurrentPositionWhenPlaying();
            }

            @Override
            public void resumePlay() {
                if (player != null && player.isInPlayingState()) {
                    player.resumeVideo();
                }
            }

            @Override
            public void pausePlay() {
                if (player != null && player.isInPlayingState()) {
                    player.pauseVideo();
                }
            }

            @Override
            public boolean isFullscreen() {
                return player.isFullscreen();
            }

            @Override
            public void onDanmuSwitch(boolean show) {
                player.refreshDanmuSwitch();
            }

            @Override
            public void showReportView(VideoReportView reportView) {
                if (reportView != null && player.getUpperView() != null) {
                    player.getUpperView().removeAllViews();
                    player.getUpperView().addView(reportView);
                    player.getUpperView().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Downloads sourceUrl with the app user agent and Accept-Language headers. Progress callbacks
     * are limited to one every 30 ms, and a task already completed is not passed through as done.
     * The file name comes from videoItem, which must be set.
     */
    private void downloadVideo(String sourceUrl, final int mode) {
        Map<String, List<String>> headers = new HashMap<>();
        List<String> userAgentList = new ArrayList<>();
        userAgentList.add(AppInfo.userAgent);
        List<String> languageList = new ArrayList<>();
        languageList.add(HttpHeaders.getAcceptLanguage());
        headers.put("User-Agent", userAgentList);
        headers.put("Accept-Language", languageList);
        downloadTask = new DownloadTask.Builder(sourceUrl, cacheFile).setFilename(videoItem.getFileName()).setMinIntervalMillisCallbackProcess(30).setPassIfAlreadyCompleted(false).setHeaderMapFields(headers).build();
        downloadTask.enqueue(new DownloadListener() {
            @Override
            public void taskStart(@NonNull DownloadTask task) {

            }

            @Override
            public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                // The save runs only when the download completed and the file exists. Every other
                // end cause finishes silently, with no message. The mode follows the same rule as
                // in saveOrDownload.
                if (cause == EndCause.COMPLETED && cacheFile != null && cacheFile.exists()) {
                    if (mode == 2) {
                        saveVideoToGallery(cacheFile.getAbsolutePath());
                    } else {
                        saveLocalToCloud(cacheFile.getAbsolutePath());
                    }
                }
            }

            @Override
            public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {

            }

            @Override
            public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex,
                          @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {

            }

            @Override
            public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {

            }

            @Override
            public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {


            }
        });
    }


    /**
     * After permission is granted, the bitmap is written as JPEG at quality 100 to a
     * timestamp-named file in the cache images directory, then registered with the images
     * collection. An IOException is only logged, with no toast.
     */
    private void saveScreenshot(final Bitmap bitmap) {

        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) {
                try {
                    File tempDir = CacheDirManager.getInstance().getDir("images");
                    // The directory and the file are created when missing, before the stream
                    // opens.
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                    }
                    File currentFile = new File(tempDir, System.currentTimeMillis() + ".jpg");
                    if (!currentFile.exists()) {
                        currentFile.createNewFile();
                    }

                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(currentFile));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    //保存到相册
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    if (!writeToGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, currentFile)) {
                        return;
                    }
                    ToastUtils.show(AttachmentVideo2Activity.this, getString(R.string.preview_image_save));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(AttachmentVideo2Activity.this, getResources().
                        getString(R.string.public_permission_external_storage_failed));
            }
        });
    }

    /**
     * Before Android 10 the media row points at the file through _data. From Android 10 the media
     * provider refuses _data: the row goes in without it and the file's bytes are written through
     * the Uri it returns. A refused row or a failed write shows save_gallery_failed and gives false.
     */
    private boolean writeToGallery(Uri collection, ContentValues values, File currentFile) {
        // On the older path the Uri returned by insert is not checked, so the method reports
        // success either way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put("_data", currentFile.getAbsolutePath());
            getContentResolver().insert(collection, values);
            return true;
        }
        // try-with-resources closes the stream before returning, so all bytes are written before
        // the toast.
        try (OutputStream out = getContentResolver().openOutputStream(getContentResolver().insert(collection, values))) {
            Files.copy(currentFile.toPath(), out);
            return true;
        } catch (Exception e) {
            ToastUtils.show(this, getString(R.string.save_gallery_failed));
            return false;
        }
    }

    /**
     * A file already at the download path of the URL is reused without downloading again. Mode 2
     * sends the file to the gallery and any other mode to the cloud disk, the same rule taskEnd
     * applies after a download.
     */
    private void saveOrDownload(String sourceUrl, final int mode) {
        String localPath = CoverPathHelper.getDownloadPath(sourceUrl);
        cacheFile = new File(localPath);
        if (cacheFile != null && cacheFile.exists()) {
            if (mode == 2) {
                saveVideoToGallery(cacheFile.getAbsolutePath());
            } else {
                saveLocalToCloud(cacheFile.getAbsolutePath());
            }
        } else {
            downloadVideo(sourceUrl, mode);
        }
    }

    /**
     * The address tested is hdUrl, else sdUrl, else mdUrl; videoUrl itself is never
     * looked at. The result is true only for an address starting with "http" (which also matches
     * "https") while the cast manager reports state 1. An empty candidate gives false.
     */
    private boolean canCastScreen(String videoUrl, String hdUrl, String sdUrl, String mdUrl) {
        // Example: hdUrl empty and sdUrl non-empty, so sdUrl is the address tested.
        String url = hdUrl;
        if (StringUtils2.isEmpty(url)) {
            if (!StringUtils2.isEmpty(sdUrl)) {
                url = sdUrl;
            } else if (!StringUtils2.isEmpty(mdUrl)) {
                url = mdUrl;
            } else {
                url = "";
            }
        }
        if (url.startsWith("http") || url.startsWith("https")) {
            return ClassCastScreenManager.getInstance().getStatus() == ClassCastScreenManager.STATUS_CASTING;
        }
        return false;
    }

    /**
     * The title comes from the first present part, in the same order as loadDanmaku. The four URLs
     * go to the cast manager, and the activity finishes without setting a result, so the caller
     * receives the default cancelled result and no play time.
     */
    private void castScreen(String videoUrl, String hdUrl, String sdUrl, String mdUrl) {
        String title = "";
        if (attachment.getAtt_video() != null) {
            title = attachment.getAtt_video().getFileTitle();
        } else if (attachment.getAtt_clouddisk() != null) {
            title = attachment.getAtt_clouddisk().getName();
        } else if (attachment.getAtt_noteVideo() != null) {
            title = attachment.getAtt_noteVideo().getFileTitle();
        }
        ClassCastScreenManager.getInstance().castVideoLink(AttachmentVideo2Activity.this, videoUrl, hdUrl, sdUrl, mdUrl, title);
        finish();
    }

    private void loadVideoAddress(String videoUrl, String hdUrl, String sdUrl) {
        String title = "";
        if (attachment.getAtt_video() != null) {
            title = attachment.getAtt_video().getFileTitle();
        } else if (attachment.getAtt_clouddisk() != null) {
            title = attachment.getAtt_clouddisk().getName();
        } else if (attachment.getAtt_noteVideo() != null) {
            title = attachment.getAtt_noteVideo().getFileTitle();
        }
        // videoItem is set here, and in loadVideo for a prepared pooled player. Until then, forwarding
        // shows "视频不存在!" and the save actions do nothing.
        videoItem = buildVideoItem(videoUrl, title, hdUrl, sdUrl);
        // setUp uses the item's name as the title. The subtitle is applied only when the item
        // carries one.
        player.setUp(videoItem, false, videoItem.getName());
        if (!StringUtils2.isEmpty(videoItem.getSubtitleUrl())) {
            player.setSubtitle(videoItem.getSubtitleUrl());
        }
        // The controls hide after 4000 ms of inactivity.
        player.setDismissControlTime(4000);//设置控制栏隐藏时间
        player.getTitleTextView().setVisibility(View.VISIBLE);//显示标题
        player.getBackButton().setVisibility(View.VISIBLE);//显示返回键
        player.getSpeedButton().setVisibility(View.VISIBLE);//设置提速按钮可见
        player.setFullscreenButtonVisibility(View.VISIBLE);
        // A saved position greater than zero is applied before playback starts, so playback
        // resumes there.
        if (playPosition > 0) {
            player.setSeekOnStart(playPosition);
        }
        player.startPlay();
    }

    /**
     * The HD entry is always added, even when videoUrl is empty. The SD entry is added only when
     * sdUrl is non-empty. The list therefore holds one or two items, with HD first.
     */
    private VideoItem buildVideoItem(String videoUrl, String title, String hdUrl, String sdUrl) {
        VideoItem item = new VideoItem();
        VideoAddress videoAddress = new VideoAddress();
        List<ClarityItem> carityList = new ArrayList<>();
        ClarityItem hqItem = new ClarityItem();
        hqItem.setType("HD");
        // The HD slot takes videoUrl; the hdUrl argument is not placed in the list.
        hqItem.setUrl(videoUrl);
        hqItem.setClarityString(getString(R.string.clarity_HD));
        carityList.add(hqItem);
        if (!StringUtils2.isEmpty(sdUrl)) {
            ClarityItem sdItem = new ClarityItem();
            sdItem.setType("SD");
            sdItem.setUrl(sdUrl);
            sdItem.setClarityString(getString(R.string.clarity_SD));
            carityList.add(sdItem);
        }
        videoAddress.setCarityList(carityList);
        item.setAddress(videoAddress);
        item.setName(title);
        return item;
    }

    /**
     * Scales the cover to the screen while keeping its aspect ratio, centres it in a new layout
     * and installs that layout as the player's thumb view.
     */
    private void showThumbnail(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int width;
        int height;
        float scaleWidth;
        float scaleHeight;
        Bitmap scaledBitmap;
        // Example: a 400x200 cover on a 1080-wide screen scales by 2.7 to 1080x540. A 300x600
        // cover on a 1920-high screen scales by 3.2 to 960x1920. A square cover takes the height
        // branch.
        if (bitmapWidth > bitmapHeight) {
            //如果宽>高
            width = ScreenUtils.getScreenWidth(getApplicationContext());
            scaleWidth = (float) width / (float) bitmapWidth;
            scaleHeight = scaleWidth;
        } else {
            //如果高>=宽
            height = ScreenUtils.getScreenHeight(getApplicationContext());
            scaleHeight = (float) height / (float) bitmapHeight;
            scaleWidth = scaleHeight;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleWidth, scaleHeight);
        // The scaled size then sets the image's layout size, so the view matches the bitmap
        // exactly.
        scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView imageView = new ImageView(AttachmentVideo2Activity.this);
        imageView.setImageBitmap(scaledBitmap);
        imageView.setLayoutParams(layoutParams);
        relativeLayout.addView(imageView);
        player.setThumbImageView(relativeLayout);
        player.getThumbImageViewLayout().setVisibility(View.VISIBLE);
    }

    @Override
    public void onRestart() {
        // Calls the tracing hooks around the superclass call; the restart itself needs no other
        // work here.
        NBSAppInstrumentation.activityRestartBeginIns(AttachmentVideo2Activity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AttachmentVideo2Activity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Reports the stop to the tracing monitor before the superclass call. Pausing the player
        // is handled in onPause.
        NBSApplicationStateMonitor.getInstance().activityStopped(AttachmentVideo2Activity.class.getName());
        super.onStop();
    }
}
