package app.attachment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.study.account.AccountManager;

import app.util.file.CoverPathHelper;
import app.common.util.ToastUtils;
import cloud.evvelor.ApiConfig;

import java.io.File;
import java.io.IOException;

/**
 * 创建视频附件
 */
public class VideoAttachmentUtil {

    /**
     * Bound to the main looper, so the toasts run on the UI thread whichever thread calls the
     * builders.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Passes isMirror 1, so mirror fields are filled by default.
     */
    public static UploadAttachment buildUploadAttachment(final Context context, Uri videoUri, String id, int from) {
        return buildUploadAttachment(context, videoUri, id, from, 1);
    }

    /**
     * id and from are copied unchanged onto the UploadAttachment. Only an isMirror of exactly 1
     * adds the mirror settings.
     */
    public static UploadAttachment buildUploadAttachment(final Context context, Uri videoUri, String id, int from, int isMirror) {
        if (videoUri == null) {
            return null;
        }
        long timeLength = 0;
        String videoName = "";
        String extension = "";
        File file = null;
        long length = 0;

        if (videoUri.toString().startsWith("content://")) {
            // A null projection returns every column. getColumnIndexOrThrow below throws if any of
            // the four named columns is missing, and that sends control to the file-path fallback.
            Cursor cursor = context.getContentResolver().query(videoUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // 读取游标失败时改为解析文件路径
                    boolean resolved = false;
                    try {
                        videoName = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        String urlPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        // The duration column holds milliseconds, and integer division drops the
                        // remainder: 12345 becomes 12 seconds.
                        timeLength = cursor.getInt(cursor.getColumnIndexOrThrow("duration")) / 1000;
                        length = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                        // An empty _data path leaves file null but still counts as resolved, so
                        // the method ends in the invalid-file branch.
                        if (!TextUtils.isEmpty(urlPath)) {
                            file = new File(urlPath);
                            // Two cuts give the extension: "/sdcard/v/clip.mp4" becomes
                            // "clip.mp4", then "mp4". A name with no dot, such as "clip", is kept
                            // whole because lastIndexOf returns -1 and -1 + 1 is 0.
                            extension = urlPath.substring(urlPath.lastIndexOf("/") + 1, urlPath.length());
                            extension = extension.substring(extension.lastIndexOf(".") + 1, extension.length());
                        }
                        cursor.close();
                        resolved = true;
                    } catch (Exception e) {
                    }
                    // Reached when any column read throws, so metadata then comes from the file
                    // itself. If the path is not a regular file, every value stays at its default.
                    if (!resolved) {
                        String path = UriPathResolver.getPath(context, videoUri);
                        file = new File(path);
                        if (file.isFile()) {
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever(); // 创建media metadata retriever 对象
                            try {
                                mmr.setDataSource(path);
                                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // The extension is taken from the resolved file path, not from the
                                // uri path.
                                extension = path.substring(path.lastIndexOf("/") + 1, path.length());
                                extension = extension.substring(extension.lastIndexOf(".") + 1, extension.length());
                                videoName = file.getName();
                                length = file.length();
                                // extractMetadata returns milliseconds as text. A null or
                                // non-numeric value throws and is caught, so the duration stays 0
                                // while the extension, name and length set above keep their
                                // values.
                                timeLength = Long.parseLong(duration) / 1000;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                release(mmr);
                            }
                        }
                    }
                }
                // Closes the cursor on every path through this branch, including when moveToFirst
                // found no row.
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        } else {
            file = new File(videoUri.getPath());
            if (file.isFile()) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever(); // 创建media metadata retriever 对象
                try {
                    mmr.setDataSource(videoUri.getPath());
                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    extension = videoUri.getPath().substring(videoUri.getPath().lastIndexOf("/") + 1, videoUri.getPath().length());
                    extension = extension.substring(extension.lastIndexOf(".") + 1, extension.length());
                    videoName = file.getName();
                    length = file.length();
                    timeLength = Long.parseLong(duration) / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    release(mmr);
                }
            }
        }

        // The limit is checked on the file on disk, not the _size column: 1024 * 1024 * 200 =
        // 209,715,200 bytes.
        if (file != null && file.isFile()) {
            if (file.length() > 1024 * 1024 * 200) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, "视频文件超过200M");
                    }
                });
                return null;
            }
            Attachment attachment = new Attachment();
            // The same type code 29 is set here and on the UploadAttachment below.
            attachment.setAttachmentType(29);
            AttVideo attVideo = new AttVideo();
            attVideo.setFileLength(length);
            attVideo.setFile_path(file.getPath());
            attVideo.setFileTitle(videoName);
            attVideo.setVideoLength(timeLength);
            attVideo.setType(extension);

            // The fid comes from the current account, so getAccount() must return an account
            // whenever isMirror is 1.
            if (isMirror == 1) {
                attVideo.setIsMirror(isMirror);
                attVideo.setFid(AccountManager.getInstance().getAccount().getFid());
                attVideo.setMirrorConfig(ApiConfig.getMirrorConfig(""));
            }
            //获取视频宽高信息
            fillVideoInfo(file.getPath(), attVideo);
            attachment.setAtt_video(attVideo);

            UploadAttachment uploadAttachment = new UploadAttachment();
            uploadAttachment.setAttachment(attachment);
            uploadAttachment.setAttachmentType(29);
            // The record starts as not uploaded (0).
            uploadAttachment.setIsUploaded(0);
            uploadAttachment.setId(id);
            uploadAttachment.setFrom(from);
            return uploadAttachment;
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(context, "无效视频文件");
                }
            });
            return null;
        }
    }
    
    /**
     * Width and height stay 0 when nothing can be read. They are written in finally, so the
     * AttVideo always receives a value even after a failure.
     */
    public static void fillVideoInfo(String videoPath, AttVideo attVideo) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        int[] widthHeight = new int[2];
        String coverPath = CoverPathHelper.getCoverPath(videoPath);
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            //这里获取视频中的某一帧作为封面
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
            if (bitmap != null) {
                widthHeight[0] = bitmap.getWidth();
                widthHeight[1] = bitmap.getHeight();
                // The JPEG is saved at quality 100 to the path CoverPathHelper derives from the
                // video path. coverUrl is set only when the save reports success, and the bitmap
                // is recycled either way.
                if (app.util.common.BitmapSaver.save(bitmap, coverPath, Bitmap.CompressFormat.JPEG, 100)) {
                    attVideo.setCoverUrl(coverPath);
                }
                bitmap.recycle();
            } else {
                // Used only when no frame is decoded. A missing width or height makes parseInt
                // throw, which leaves the dimensions not yet parsed at 0.
                String videoWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String videoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                widthHeight[0] = Integer.parseInt(videoWidth);
                widthHeight[1] = Integer.parseInt(videoHeight);
            }
        } catch (Exception ex) {
        } finally {
            release(mediaMetadataRetriever);
            attVideo.setVideoWidth(widthHeight[0]);
            attVideo.setVideoHeight(widthHeight[1]);
        }
    }

    /**
     * release() declares IOException from API 29 on; a failed release is ignored.
     */
    public static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same default as buildUploadAttachment, so mirror settings are on.
     */
    public static Attachment buildAttachment(final Context context, Uri videoUri) {
        return buildAttachment(context, videoUri, 1);
    }
    /**
     * Resolves the video the same way as buildUploadAttachment and returns the bare Attachment
     * holding its AttVideo.
     */
    public static Attachment buildAttachment(final Context context, Uri videoUri, int isMirror) {
        if (videoUri == null) {
            return null;
        }
        long timeLength = 0;
        String videoName = "";
        String extension = "";
        File file = null;
        long length = 0;

        if (videoUri.toString().startsWith("content://")) {
            Cursor cursor = context.getContentResolver().query(videoUri, null, null, null, null);
            // The cursor is closed on each path: after a successful read, before the fallback, or
            // when no row is found.
            if (cursor != null && cursor.moveToFirst()) {
                // 读取游标失败时改为解析文件路径
                boolean resolved = false;
                try {
                    videoName = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String urlPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    timeLength = cursor.getInt(cursor.getColumnIndexOrThrow("duration")) / 1000;
                    length = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                    if (!TextUtils.isEmpty(urlPath)) {
                        file = new File(urlPath);
                        extension = urlPath.substring(urlPath.lastIndexOf("/") + 1, urlPath.length());
                        extension = extension.substring(extension.lastIndexOf(".") + 1, extension.length());
                    }
                    cursor.close();
                    resolved = true;
                } catch (Exception e) {
                }
                if (!resolved) {
                    cursor.close();
                    // UriPathResolver turns the content URI into a file path for the metadata
                    // fallback.
                    String path = UriPathResolver.getPath(context, videoUri);
                    file = new File(path);
                    if (file.isFile()) {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever(); // 创建media metadata retriever 对象
                        try {
                            mmr.setDataSource(path); // 设置视频文件
                            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); // 取得视频的长度(ms)
                            extension = path.substring(path.lastIndexOf("/") + 1, path.length());
                            extension = extension.substring(extension.lastIndexOf(".") + 1, extension.length());
                            videoName = file.getName();
                            length = file.length();
                            timeLength = Long.parseLong(duration) / 1000;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            release(mmr);
                        }
                    }
                }
            } else if (cursor != null) {
                cursor.close();
            }
        } else {
            file = new File(videoUri.getPath());
            if (file.isFile()) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever(); // 创建media metadata retriever 对象
                try {
                    mmr.setDataSource(videoUri.getPath()); // 设置视频文件
                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); // 取得视频的长度(ms)
                    extension = videoUri.getPath().substring(videoUri.getPath().lastIndexOf("/") + 1, videoUri.getPath().length());
                    extension = extension.substring(extension.lastIndexOf(".") + 1, extension.length());
                    videoName = file.getName();
                    length = file.length();
                    timeLength = Long.parseLong(duration) / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    release(mmr);
                }
            }
        }

        if (file != null && file.isFile()) {
            if (file.length() > 1024 * 1024 * 200) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, "视频文件超过200M");
                    }
                });
                return null;
            }
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(29);
            AttVideo attVideo = new AttVideo();
            attVideo.setFileLength(length);
            attVideo.setFile_path(file.getPath());
            attVideo.setFileTitle(videoName);
            attVideo.setVideoLength(timeLength);
            attVideo.setType(extension);

            if (isMirror == 1) {
                attVideo.setIsMirror(isMirror);
                attVideo.setFid(AccountManager.getInstance().getAccount().getFid());
                attVideo.setMirrorConfig(ApiConfig.getMirrorConfig(""));
            }
            attVideo.setFid(AccountManager.getInstance().getAccount().getFid());
            attVideo.setMirrorConfig(ApiConfig.getMirrorConfig(""));
            // Adds the frame size and cover before the video is attached.
            fillVideoInfo(file.getPath(), attVideo);
            attachment.setAtt_video(attVideo);
            return attachment;
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(context, "无效视频文件");
                }
            });
            return null;
        }
    }
}
