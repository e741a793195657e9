/*
 * Queues video attachments for upload, compresses each one when the platform allows, uploads a
 * cover image and then the video file, and writes the server's answer back into the attachment and
 * the stored note. All state is static, so every caller shares uploadQueue, compressQueue, the
 * listener set, the executors and the compressing flag. A request goes through uploadAttachment,
 * uploadAttachments or queueAttachment, which drop duplicates and add to uploadQueue. From there
 * it passes uploadVideoList and uploadVideoAttachment, which compress one video at a time and park
 * the rest in compressQueue, then startUpload, which picks a cover, then uploadThumbnails and
 * uploadVideoWithProgress. The upload result goes either to NoteUpdateTask through saveVideoToNote
 * or straight to setAttachmentVideo, and listeners hear of each step.
 */
package app.attachment.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;

import app.base.task.ResultBuilder;
import app.base.util.FileIO;
import base.text.StringUtils2;
import cloud.evvelor.UploadTask;
import app.main.client.common.AttachmentSource;
import app.main.client.common.ExecutorFactory;
import app.core.mobile.upload.UploadListener;
import app.attachment.ImagePathResolver;
import app.attachment.ImageUploader;
import app.attachment.VideoAttachmentUtil;
import note.detail.UploadConfig;
import app.main.client.note.event.UploadStatusEvent;
import app.main.files.AppDirs;
import app.main.storage.config.StorageConfig;
import common.json.JsonParser;
import app.main.video.compress.VideoCompressor;
import app.main.video.compress.format.CompressConfig;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is static, so the instance from getInstance is only a handle for the instance
 * methods; NoteUpdateTask and the other runnables reach the same state through the static getters.
 */
public class VideoUploadManager {

    /** The single instance of this singleton. Non-null after {@link #getInstance(Context)} is called. */
    public static VideoUploadManager instance;

    /** The context used by this manager. */
    public static Context context;

    /** The video type written to the note attachments after an upload. */
    public static String type = "";

    public static boolean ready = false;

    /** The queue of all the upload attachments that need to be uploaded. */
    public static ArrayList<UploadAttachment> uploadQueue = new ArrayList<>();

    /**
     * Attachments waiting while another compression runs. The head is started when the running
     * compression succeeds, fails or is cancelled, and it is removed only when its own compression
     * ends, so it stays listed while it runs.
     */
    public static ArrayList<UploadAttachment> compressQueue = new ArrayList<>();

    /** The set of listeners used to communicate a change in the state of the upload. */
    public static Set<UploadListener> listeners = new HashSet<>();

    /**
     * Runs NoteUpdateTask, ThumbnailLoader and every UploadTask, so note updates, cover decoding
     * and video uploads share it.
     */
    public static Executor backgroundExecutor = ExecutorFactory.newExecutor(99);

    /**
     * Used only by the AsyncTask in uploadImage.
     */
    public static Executor uploadExecutor = ExecutorFactory.newExecutor(99);

    /**
     * Holds only the most recently started video upload; each uploadVideoWithProgress call
     * replaces it, and cancelUploads can reach no other.
     */
    public static UploadTask uploadTask;

    /**
     * Main-thread handler for the runnables that follow background work: ThumbnailDelivery, the
     * NoteUpdateTask follow-ups, UploadRetry and UploadRetryFallback.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True while one compression runs, and new requests then wait in compressQueue. Every
     * compression callback except onProgress, and the IOException path, set it back to false.
     */
    public static boolean compressing = false;

    /**
     * Counts the compressions started, so that each writes a file of its own.
     */
    public static int compressCount = 0;

    public static float progressRatio = 0.2f;

    /**
     * Stores the context in the static field that getContext and the upload path read, for example
     * when building an UploadTask and in uploadImage, so an instance must exist before any upload
     * starts.
     */
    public VideoUploadManager(Context context) {
        VideoUploadManager.context = context;
    }

    /**
     * Singleton for global access to an instance of this class.
     *
     * @param context the context
     * @return an instance of this class
     */
    public static VideoUploadManager getInstance(Context context) {
        // Only the first call's context is kept; later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new VideoUploadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Adds a listener.
     *
     * @param listener the listener
     */
    public void addListener(UploadListener listener) {
        // A HashSet keeps one entry per listener, so adding the same one twice still gives one
        // callback per event.
        listeners.add(listener);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void uploadAttachment(UploadAttachment attachment) {
        // Uses priority 1; the batch path through uploadAttachments uses 0.
        uploadAttachmentWithPriority(1, attachment);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void uploadAttachmentWithPriority(int priority, UploadAttachment attachment) {
        // Skips a video that already has objectId2, which the upload callback sets on success, or
        // that has no local file path to send.
        if (!TextUtils.isEmpty(attachment.getAttachment().getAtt_video().getObjectId2()) ||
                TextUtils.isEmpty(attachment.getAttachment().getAtt_video().getFile_path())) {
            return;
        }
        boolean exists = false;
        for (UploadAttachment attach : uploadQueue) {
            // Two requests are the same upload when the attachment type, video file path, source
            // and upload id all match.
            if (attach.getAttachmentType() == attachment.getAttachmentType() &&
                    TextUtils.equals(attachment.getAttachment().getAtt_video().getFile_path(), attach.getAttachment().getAtt_video().getFile_path()) &&
                    attachment.getFrom() == attach.getFrom() &&
                    TextUtils.equals(attach.getId(), attachment.getId())) {
                if (attach.getIsUploaded() == 0) { // already in the uploading queue
                    exists = true;
                    break;
                } else { // is uploaded(success or fail)
                    // A finished entry, successful or failed, is replaced by the new request;
                    // break follows the removal at once, so the for-each iterator is never
                    // advanced over the changed list.
                    uploadQueue.remove(attach);
                    break;
                }
            }
        }
        if (!exists) {
            // The request joins uploadQueue before it starts, so countPending and getUploadStatus
            // count it at once.
            uploadQueue.add(attachment);
            ArrayList<UploadAttachment> attachments = new ArrayList<>();
            attachments.add(attachment);
            uploadVideoList(attachments, priority);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void uploadAttachments(ArrayList<UploadAttachment> attachments) {
        // Filters the caller's list in place: afterwards it holds only the attachments that were
        // queued and started.
        if (attachments.isEmpty()) {
            return;
        }

        // An index loop lets entries be removed as it goes; after a removal i steps back, so with
        // three entries and index 1 removed, the former index 2 is read next at index 1.
        for (int i = 0; i < attachments.size(); i++) {
            UploadAttachment attachment = attachments.get(i);
            if (!TextUtils.isEmpty(attachment.getAttachment().getAtt_video().getObjectId2()) ||
                    TextUtils.isEmpty(attachment.getAttachment().getAtt_video().getFile_path())) {
                attachments.remove(i);
                i--;
                continue;
            }
            boolean exists = false;
            // Unlike uploadAttachmentWithPriority, any matching entry blocks the request, even one
            // already marked finished.
            for (UploadAttachment attach : uploadQueue) {
                if (attach.getAttachmentType() == attachment.getAttachmentType() && TextUtils.equals(attachment.getAttachment().getAtt_video().getFile_path(), attach.getAttachment().getAtt_video().getFile_path()) &&
                        attachment.getFrom() == attach.getFrom() &&
                        TextUtils.equals(attach.getId(), attachment.getId())) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                attachments.remove(i);
                i--;
            }
        }
        if (!attachments.isEmpty()) {
            uploadQueue.addAll(attachments);
            // Each remaining attachment starts with priority 0.
            enqueueUploads(attachments);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void enqueueUploads(ArrayList<UploadAttachment> attachments) {
        uploadVideoList(attachments, 0);
    }

    /**
     * Empties uploadQueue and stops only the task held in uploadTask; compressQueue and a running
     * compression are left as they are, and any exception is printed and swallowed.
     */
    public void cancelUploads() {
        try {
            uploadQueue.clear();
            if (uploadTask != null) {
                uploadTask.detach();
                uploadTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void queueAttachment(Attachment attachment, String uploadId, int from) {
        // Wraps a bare Attachment for the queue; only type 29 with a non-empty uploadId is
        // accepted, and the same objectId2 and file path checks as uploadAttachmentWithPriority
        // apply.
        if (attachment == null || attachment.getAttachmentType() != 29 || TextUtils.isEmpty(uploadId)) {
            return;
        }
        if (!TextUtils.isEmpty(attachment.getAtt_video().getObjectId2()) ||
                TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
            return;
        }
        // A queued entry with the same file path, source and upload id is taken out and requested
        // again with isUploaded 0; because it is no longer in uploadQueue,
        // uploadAttachmentWithPriority finds no match and adds it back and starts it, provided it
        // still passes that method's checks. The attachment type is not compared here.
        for (int i = 0; i < uploadQueue.size(); i++) {
            UploadAttachment attach = uploadQueue.get(i);
            if (!TextUtils.isEmpty(attachment.getAtt_video().getFile_path()) &&
                    TextUtils.equals(attachment.getAtt_video().getFile_path(), attach.getAttachment().getAtt_video().getFile_path()) &&
                    from == attach.getFrom() &&
                    TextUtils.equals(uploadId, attach.getId())) {
                uploadQueue.remove(i);
                attach.setIsUploaded(0);
                uploadAttachment(attach);
                return;
            }
        }
        // No queued entry matched, so a new one is built with type 29 and isUploaded 0.
        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setId(uploadId);
        uploadAttachment.setFrom(from);
        uploadAttachment.setAttachmentType(29);
        uploadAttachment.setIsUploaded(0);

        uploadAttachment(uploadAttachment);
    }

    /**
     * Gets the upload status.
     *
     * 0 -- uploading
     * 1 -- finished
     * -1 -- not in the upload queue
     *
     * @param attachment the attachment
     * @return the upload status
     */
    public int getUploadStatus(Attachment attachment, int from, String uploadId) {
        // The match needs a non-empty file path, so an attachment whose path was cleared after a
        // successful upload always gives -1; otherwise the first entry with an equal path, source
        // and upload id gives its isUploaded.
        if (attachment == null || attachment.getAttachmentType() != 29) {
            return -1;
        }
        for (int i = 0; i < uploadQueue.size(); i++) {
            UploadAttachment attach = uploadQueue.get(i);
            if (!TextUtils.isEmpty(attachment.getAtt_video().getFile_path()) && TextUtils.equals(attachment.getAtt_video().getFile_path(), attach.getAttachment().getAtt_video().getFile_path()) && attach.getFrom() == from && TextUtils.equals(uploadId, attach.getId())) {
                return attach.getIsUploaded();
            }
        }
        return -1;
    }

    /**
     * 创建上传附件
     *
     * @param context
     * @param data    视频文件uri
     * @param id      upload id
     * @param from    from type {@link AttachmentSource}
     * @return the attachment
     */
    public static UploadAttachment createAttachment(Context context, Uri data, String id, int from) {
        return VideoAttachmentUtil.buildUploadAttachment(context, data, id, from);
    }

    /**
     * Counts every non-null entry whose isUploaded is anything but 1; an empty queue gives 0.
     */
    public int countPending() {
        if (uploadQueue.isEmpty()) {
            return 0;
        }

        int count = 0;
        for (UploadAttachment attachment : uploadQueue) {
            if (attachment == null) {
                continue;
            }

            if (attachment.getIsUploaded() != 1) {
                count++;
            }
        }
        return count;
    }


    public void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void uploadVideoList(ArrayList<UploadAttachment> attachments, int priority) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        for (int i = 0; i < attachments.size(); i++) {
            UploadAttachment attachment = attachments.get(i);
            if (attachment == null || attachment.getAttachmentType() != 29) {
                continue;
            }
            Attachment attachValue = attachment.getAttachment();
            AttVideo attVideo = attachValue.getAtt_video();
            if (attVideo == null || !TextUtils.isEmpty(attVideo.getObjectId2()) ||
                    TextUtils.isEmpty(attachValue.getAtt_video().getFile_path())) {
                continue;
            }

            uploadVideoAttachment(attachment, priority);
        }
    }

    public static void uploadVideoAttachment(UploadAttachment uploadAttachments, int priority) {
        // A null attachment or video ends the request with no listener call.
        if (uploadAttachments == null || uploadAttachments.getAttachment() == null || uploadAttachments.getAttachment().getAtt_video() == null) {
            return;
        }
        Attachment attachment = uploadAttachments.getAttachment();
        String filePath = attachment.getAtt_video().getFile_path();
        // Without a source file, compression is skipped; startUpload then sends a compressed copy
        // if compressPath is set, and reports onSkip when no file exists at the path it chose.
        if (TextUtils.isEmpty(filePath)) {
            startUpload(uploadAttachments, priority);
            return;
        }

        File filePic = new File(filePath);
        if (!filePic.isFile()) {
            startUpload(uploadAttachments, priority);
            return;
        }

        // Compression runs only on API 18 (JELLY_BEAN_MR2) and later; older devices send the
        // original file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Only one compression runs at a time: a later request is parked in compressQueue
            // once, as matched by isInCompressQueue, and compressNext starts it later through
            // compressVideo.
            if (compressing) {
                if (!isInCompressQueue(uploadAttachments)) {
                    compressQueue.add(uploadAttachments);
                }
                return;
            }
            // Output name is VIDEO_ plus a yyyyMMdd_HHmmss timestamp plus .mp4, with one-second
            // resolution; the count of compressions goes before .mp4, so that two in one second
            // still write files of their own.
            File outFile = new File(StorageConfig.videoDir, "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_" + (++compressCount) + ".mp4");
            // The video directory is created on first use.
            final File outDir = outFile.getParentFile();
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            try {
                // The flag is set before compress is called, so a request that arrives while it
                // runs is parked.
                setCompressing(true);
                VideoCompressor.getInstance().compress(filePic.getPath(), outFile.getAbsolutePath(),
                        new CompressConfig(), new VideoCompressor.CompressCallback() {
                            @Override
                            public void onProgress(double progress) {

                            }

                            @Override
                            public void onSuccess() {
                                // On success the compressed file becomes compressPath and its size
                                // becomes fileLength, so startUpload sends it; with no output
                                // file, compressPath is left as it was.
                                if (outFile != null && outFile.isFile()) {
                                    uploadAttachments.getAttachment().getAtt_video().setCompressPath(outFile.getPath());
                                    uploadAttachments.getAttachment().getAtt_video().setFileLength(outFile.length());
                                    startUpload(uploadAttachments, priority);
                                } else {
                                    startUpload(uploadAttachments, priority);
                                }
                                // Order matters: the entry leaves compressQueue and the flag is
                                // cleared before compressNext, because compressVideo parks its
                                // argument and returns while the flag is still true, and the head
                                // would then never start.
                                if (isInCompressQueue(uploadAttachments)) {
                                    compressQueue.remove(uploadAttachments);
                                }
                                setCompressing(false);
                                if (compressQueue != null && !compressQueue.isEmpty()) {
                                    compressNext(compressQueue.get(0));
                                }
                            }

                            @Override
                            public void onFail(Exception e) {
                                // A failed compression still uploads the original file.
                                startUpload(uploadAttachments, priority);
                                if (isInCompressQueue(uploadAttachments)) {
                                    compressQueue.remove(uploadAttachments);
                                }
                                setCompressing(false);
                                if (compressQueue != null && !compressQueue.isEmpty()) {
                                    compressNext(compressQueue.get(0));
                                }
                            }

                            @Override
                            public void onCancel() {
                                // A cancelled compression starts no upload and tells no listener;
                                // the entry stays in uploadQueue with its isUploaded unchanged.
                                if (isInCompressQueue(uploadAttachments)) {
                                    compressQueue.remove(uploadAttachments);
                                }
                                setCompressing(false);
                                if (compressQueue != null && !compressQueue.isEmpty()) {
                                    compressNext(compressQueue.get(0));
                                }
                            }
                        });
            } catch (IOException e) {
                // An IOException from compress is handled like onFail: the original file is sent,
                // then the next queued compression starts.
                e.printStackTrace();
                startUpload(uploadAttachments, priority);
                if (isInCompressQueue(uploadAttachments)) {
                    compressQueue.remove(uploadAttachments);
                }
                setCompressing(false);
                if (compressQueue != null && !compressQueue.isEmpty()) {
                    compressNext(compressQueue.get(0));
                }
            }
        } else {
            startUpload(uploadAttachments, priority);
        }
    }

    /**
     * Same steps as uploadVideoAttachment for entries taken from compressQueue, except that every
     * upload it starts goes through uploadWithoutCompression with priority 1, whatever priority
     * the entry was first given.
     */
    public static void compressVideo(UploadAttachment uploadAttachments) {
        if (uploadAttachments == null || uploadAttachments.getAttachment() == null || uploadAttachments.getAttachment().getAtt_video() == null) {
            return;
        }
        Attachment attachment = uploadAttachments.getAttachment();
        String filePath = attachment.getAtt_video().getFile_path();
        if (TextUtils.isEmpty(filePath)) {
            uploadWithoutCompression(uploadAttachments);
            return;
        }

        File filePic = new File(filePath);
        if (!filePic.isFile()) {
            uploadWithoutCompression(uploadAttachments);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // When reached through compressNext the flag was just cleared, so the head proceeds;
            // it stays in compressQueue until its own callback removes it.
            if (compressing) {
                if (!isInCompressQueue(uploadAttachments)) {
                    compressQueue.add(uploadAttachments);
                }
                return;
            }
            // Same naming as in uploadVideoAttachment; both paths share compressCount, so the
            // names stay distinct across them.
            File outFile = new File(StorageConfig.videoDir, "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_" + (++compressCount) + ".mp4");
            final File outDir = outFile.getParentFile();
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            try {
                setCompressing(true);
                VideoCompressor.getInstance().compress(filePic.getPath(), outFile.getAbsolutePath(),
                        new CompressConfig(), new VideoCompressor.CompressCallback() {
                            @Override
                            public void onProgress(double progress) {

                            }

                            @Override
                            public void onSuccess() {
                                if (outFile != null && outFile.isFile()) {
                                    uploadAttachments.getAttachment().getAtt_video().setCompressPath(outFile.getPath());
                                    uploadAttachments.getAttachment().getAtt_video().setFileLength(outFile.length());
                                    uploadWithoutCompression(uploadAttachments);
                                } else {
                                    uploadWithoutCompression(uploadAttachments);
                                }
                                if (isInCompressQueue(uploadAttachments)) {
                                    compressQueue.remove(uploadAttachments);
                                }
                                setCompressing(false);
                                if (compressQueue != null && !compressQueue.isEmpty()) {
                                    compressNext(compressQueue.get(0));
                                }
                            }

                            @Override
                            public void onFail(Exception e) {
                                uploadWithoutCompression(uploadAttachments);
                                if (isInCompressQueue(uploadAttachments)) {
                                    compressQueue.remove(uploadAttachments);
                                }
                                setCompressing(false);
                                if (compressQueue != null && !compressQueue.isEmpty()) {
                                    compressNext(compressQueue.get(0));
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (isInCompressQueue(uploadAttachments)) {
                                    compressQueue.remove(uploadAttachments);
                                }
                                setCompressing(false);
                                if (compressQueue != null && !compressQueue.isEmpty()) {
                                    compressNext(compressQueue.get(0));
                                }
                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
                uploadWithoutCompression(uploadAttachments);
                if (isInCompressQueue(uploadAttachments)) {
                    compressQueue.remove(uploadAttachments);
                }
                setCompressing(false);
                if (compressQueue != null && !compressQueue.isEmpty()) {
                    compressNext(compressQueue.get(0));
                }
            }
        } else {
            uploadWithoutCompression(uploadAttachments);
        }
    }

    public static void compressNext(UploadAttachment uploadAttachments) {
        compressVideo(uploadAttachments);
    }

    /**
     * Two entries count as the same when the upload id and the video file path are equal, with
     * null equal to null; they need not be the same object.
     */
    public static boolean isInCompressQueue(UploadAttachment uploadAttachments) {
        if (compressQueue.isEmpty()) {
            return false;
        }
        boolean in = false;
        for (UploadAttachment temp : compressQueue) {
            AttVideo uploadVideo = uploadAttachments.getAttachment().getAtt_video();
            AttVideo diskVideo = temp.getAttachment().getAtt_video();
            if (TextUtils.equals(temp.getId(), uploadAttachments.getId())
                    && uploadVideo != null
                    && diskVideo != null
                    && TextUtils.equals(uploadVideo.getFile_path(), diskVideo.getFile_path())) {
                in = true;
                break;
            }
        }
        return in;
    }

    public static void uploadWithoutCompression(UploadAttachment uploadAttachments) {
        // Always priority 1.
        startUpload(uploadAttachments, 1);
    }

    /**
     * Listeners get onStart before the file is checked, so a skipped attachment sees onStart
     * followed by onSkip.
     */
    public static void startUpload(UploadAttachment uploadAttachments, int priority) {
        for (UploadListener listener : listeners) {
            if (listener != null) {
                listener.onStart(uploadAttachments);
            }
        }

        // When compressPath is set, the compressed copy is sent in place of the original.
        String compressPath = uploadAttachments.getAttachment().getAtt_video().getCompressPath();
        String path = TextUtils.isEmpty(compressPath) ?
                uploadAttachments.getAttachment().getAtt_video().getFile_path() : compressPath;
        File filePic = new File(path);
        AttVideo video = uploadAttachments.getAttachment().getAtt_video();
        if (!filePic.exists() || video == null) {
            for (UploadListener listener : listeners) {
                if (listener != null) {
                    listener.onSkip(uploadAttachments);
                }
            }
            // a local draft whose video file is gone gets its attachment marked with status 2
            if (!TextUtils.isEmpty(uploadAttachments.getId())
                    && video != null
                    && uploadAttachments.getFrom() == AttachmentSource.LOCAL_NOTE) {
                saveVideoToNoteInBackground(video, uploadAttachments, true);
            } else {
                // Any other skip drops the entry from uploadQueue; in the LOCAL_NOTE case with an
                // id, it stays queued while NoteUpdateTask marks the note.
                uploadQueue.remove(uploadAttachments);
            }
            return;
        }
        // Cover choice: with no cover URL, or one that is not a file, a frame is grabbed from the
        // video on this thread; a cover file is decoded on backgroundExecutor, and the upload then
        // continues on the main thread through ThumbnailDelivery.
        String videoThumb = video.getCoverUrl();
        if (TextUtils.isEmpty(videoThumb)) {
            uploadThumbnails(priority, filePic, getVideoThumbnail(filePic.getPath()),
                    uploadAttachments, video.getVideoLength(), video.getFileTitle(), video.getType());
        } else {
            File file = new File(videoThumb);
            if (file.isFile()) {
                backgroundExecutor.execute(new ThumbnailLoader(file, priority, filePic,
                        uploadAttachments, video));
            } else {
                uploadThumbnails(priority, filePic, getVideoThumbnail(filePic.getPath()),
                        uploadAttachments, video.getVideoLength(), video.getFileTitle(), video.getType());
            }
        }
    }

    /**
     * Entry point for ThumbnailDelivery once the cover bitmap is ready.
     */
    public static void uploadWithThumbnail(int priority, File filePic, Bitmap bitmap, UploadAttachment uploadAttachments, long videoLength, String title, String type) {
        uploadThumbnails(priority, filePic, bitmap, uploadAttachments, videoLength, title, type);
    }

    /**
     * Priority 1, start progress 0.
     */
    public static void uploadVideoFile(File filePic, UploadAttachment uploadAttachments, long videoLength, String title, String type, String thumbnail) {
        uploadVideoCore(1, filePic, uploadAttachments, videoLength, title, type, thumbnail);
    }

    /**
     * A start progress of 0 reports the task's progress unchanged.
     */
    public static void uploadVideoCore(int priority, File filePic, UploadAttachment uploadAttachments, long videoLength, String title, String type, String thumbnail) {
        uploadVideoWithProgress(priority, filePic, uploadAttachments, videoLength, title, type, thumbnail, 0F);
    }

    /**
     * Called with isExpired false from the upload callback, this is the path that writes the
     * server ids into the stored note.
     */
    public static void saveVideoToNote(AttVideo attVideo, UploadAttachment uploadAttachments, boolean isExpired) {
        saveVideoToNoteInBackground(attVideo, uploadAttachments, isExpired);
    }

    /**
     * isExpired becomes NoteUpdateTask.expired. true marks the stored video with status 2; false
     * writes the server ids into the note. Null arguments do nothing.
     */
    public static void saveVideoToNoteInBackground(AttVideo attVideo, UploadAttachment uploadAttachments, boolean isExpired) {
        if (attVideo == null || uploadAttachments == null) {
            return;
        }
        backgroundExecutor.execute(new NoteUpdateTask(uploadAttachments, isExpired, attVideo));
    }

    public static void uploadVideoWithProgress(int priority, File filePic, UploadAttachment uploadAttachments, long videoLength, String title, String type, String thumbnail, final float startProgress) {
        // The callback is attached before executeOnExecutor at the end, so no result can arrive
        // before it is set.
        uploadTask = new UploadTask(filePic, context, 1, priority);
        // Taken when the upload starts, not when the server answers.
        final long createTime = System.currentTimeMillis();// 视频创建时间
        uploadTask.setCallback(new UploadTask.UploadCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Result result) {
                // The expected body is JSON with a boolean result and a data string that parses to
                // CloudDiskFile1. An empty body, a false or absent result, a parse error or an
                // empty objectId all end in the same failure steps.
                String res = result.getRawData();
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        String objectId = "";
                        String resId = "";
                        CloudDiskFile1 file1;
                        // optBoolean gives false when result is absent, so that counts as failure.
                        boolean status = jsonObject.optBoolean("result");
                        if (status) {
                            file1 = JsonParser.fromJson(jsonObject.optString("data"), CloudDiskFile1.class);
                            // An empty objectId leaves resId empty as well and is treated as
                            // failure below.
                            if (file1 != null && !TextUtils.isEmpty(file1.getObjectId())) {
                                objectId = file1.getObjectId();
                                resId = file1.getResid();
                                file1.getPuid();
                            }
                            if (!StringUtils2.isEmpty(objectId)) {
                                Attachment attachment = uploadAttachments.getAttachment();
                                // Only a type 29 attachment with a video is written; otherwise the
                                // success reaches no listener and no note.
                                if (attachment != null && uploadAttachments.getAttachmentType() == 29) {
                                    AttVideo attVideo = attachment.getAtt_video();
                                    if (attVideo != null) {
                                        attVideo.setResid(resId);
                                        attVideo.setCreateTime(createTime);
                                        // The size is that of the file actually sent, which is the
                                        // compressed copy when there was one.
                                        attVideo.setFileLength(filePic.length());
                                        attVideo.setVideoLength(videoLength);
                                        attVideo.setUrl(null);
                                        attVideo.setObjectId(null);
                                        attVideo.setObjectId2(objectId);
                                        attVideo.setFileTitle(title);
                                        attVideo.setType(type);
                                        attVideo.setCoverUrl(thumbnail);
                                        // With an empty id no note is stored, so the video is
                                        // applied to the attachment at once.
                                        if (!TextUtils.isEmpty(uploadAttachments.getId())) {
                                            // An id equal to UploadConfig.localNoteId is also
                                            // applied at once rather than through the note store.
                                            if (!TextUtils.equals(uploadAttachments.getId(), UploadConfig.localNoteId)) {
                                                // write the uploaded video into the stored note
                                                saveVideoToNote(attVideo, uploadAttachments, false);
                                            } else {
                                                setAttachmentVideo(attVideo, uploadAttachments);
                                            }
                                        } else {
                                            setAttachmentVideo(attVideo, uploadAttachments);
                                        }
                                    }
                                }
                            } else {
                                String fromId = uploadAttachments.getId();
                                if (!TextUtils.isEmpty(fromId)) {
                                    // Failure: the id's status in UploadStateStore becomes 2, the
                                    // current id is cleared, and an UploadStatusEvent with status
                                    // 2 is posted on EventBus before listeners get onFail; the
                                    // same steps follow every failure below.
                                    UploadStateStore.getInstance().setStatus(fromId,2);
                                    UploadStateStore.getInstance().setCurrentId("");
                                    EventBus.getDefault().post(new UploadStatusEvent(fromId, 2));
                                }
                                for (UploadListener listener : (Set<UploadListener>) getListeners()) {
                                    if (listener != null) {
                                        listener.onFail(uploadAttachments);
                                    }
                                }
                            }
                        } else {
                            String fromId = uploadAttachments.getId();
                            if (!TextUtils.isEmpty(fromId)) {
                                UploadStateStore.getInstance().setStatus(fromId,2);
                                UploadStateStore.getInstance().setCurrentId("");
                                EventBus.getDefault().post(new UploadStatusEvent(fromId, 2));
                            }
                            for (UploadListener listener : (Set<UploadListener>) getListeners()) {
                                if (listener != null) {
                                    listener.onFail(uploadAttachments);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not a JSON object lands here.
                        String fromId = uploadAttachments.getId();
                        if (!TextUtils.isEmpty(fromId)) {
                            UploadStateStore.getInstance().setStatus(fromId,2);
                            UploadStateStore.getInstance().setCurrentId("");
                            EventBus.getDefault().post(new UploadStatusEvent(fromId, 2));
                        }
                        for (UploadListener listener : (Set<UploadListener>) getListeners()) {
                            if (listener != null) {
                                listener.onFail(uploadAttachments);
                            }
                        }
                    }
                } else {
                    String fromId = uploadAttachments.getId();
                    if (!TextUtils.isEmpty(fromId)) {
                        UploadStateStore.getInstance().setStatus(fromId,2);
                        UploadStateStore.getInstance().setCurrentId("");
                        EventBus.getDefault().post(new UploadStatusEvent(fromId, 2));
                    }
                    for (UploadListener listener : (Set<UploadListener>) getListeners()) {
                        if (listener != null) {
                            listener.onFail(uploadAttachments);
                        }
                    }
                }
                // Set on every outcome, success or failure, so getUploadStatus reports 1,
                // countPending stops counting the entry, and while it is still queued a later
                // uploadAttachment request with the same key replaces it.
                uploadAttachments.setIsUploaded(1);
            }

            @Override
            public void onProgress(int progress, int maxProgress) {
                // Each listener gets the same mapped value, and maxProgress is passed through
                // unchanged.
                for (UploadListener listener : (Set<UploadListener>) getListeners()) {
                    if (listener != null) {
                        // Maps the task's progress onto the range from startProgress to the end:
                        // with startProgress 0.2, progress 50 of 100 gives 0.8 * 50 + 0.2 * 100 =
                        // 60; progress 0 gives 20 and progress 100 gives 100.
                        float currentProgress = (1.0F - startProgress) * progress + startProgress * maxProgress;
                        listener.onProgress(uploadAttachments, (int) currentProgress, maxProgress);
                    }
                }
            }
        });

        uploadTask.executeOnExecutor(backgroundExecutor);
    }

    /**
     * Sets the uploaded video on the attachment, tells listeners onSuccess while the file path is
     * still present, then clears the path and drops the entry from uploadQueue; null arguments or
     * a null Attachment do nothing.
     */
    public static void applyAttachmentVideo(AttVideo attVideo, UploadAttachment uploadAttachments) {
        if (attVideo == null || uploadAttachments == null) {
            return;
        }
        Attachment attachment = uploadAttachments.getAttachment();
        if (attachment == null) {
            return;
        }
        attachment.setAtt_video(attVideo);
        for (UploadListener listener : listeners) {
            if (listener != null) {
                listener.onSuccess(uploadAttachments);
            }
        }
        attachment.getAtt_video().setFile_path(null);
        uploadQueue.remove(uploadAttachments);
    }

    public static void setAttachmentVideo(AttVideo attVideo, UploadAttachment uploadAttachments) {
        applyAttachmentVideo(attVideo, uploadAttachments);
    }

    /**
     * Uploads one bitmap as an image and reports either the id list or an error message through
     * callback; a null callback is allowed.
     */
    public static void uploadImage(final Context context, final int priority, final Bitmap bitmap, final String cid, final ImageUploader.ImageUploadCallback callback) {
        // A null bitmap fails at once on the caller's thread with an empty message.
        if (bitmap == null) {
            logToFile("----------uploadImages-----------bitmap == null--");
            if (callback != null) {
                callback.onFail("");
            }
            return;
        }
        AsyncTask<Void, Integer, TDataList<String>> task = new AsyncTask<Void, Integer, TDataList<String>>() {
            long startTime = 0;

            @Override
            protected TDataList<String> doInBackground(Void... arg0) {
                try {
                    // ImagePathResolver gives the file for this bitmap and note cid; a missing
                    // file or an empty path becomes an error result.
                    String pathFile = ImagePathResolver.resolvePath(bitmap, cid);
                    if (!TextUtils.isEmpty(pathFile)) {
                        File file = new File(pathFile);
                        if (!file.exists())
                            return ResultBuilder.buildError(context, null, context.getString(R.string.exception_data_is_empty));

                        // An empty image id still counts as result 1, but with an empty list, so
                        // uploadThumbnails then sends the video without a cover.
                        String imageId = ImageUploader.upload(priority, file);
                        if (!TextUtils.isEmpty(imageId)) {
                            TDataList<String> result = new TDataList<>();
                            result.setResult(1);
                            TList<String> data = new TList<>();
                            List<String> idList = new ArrayList<>();
                            idList.add(imageId);
                            data.setList(idList);
                            result.setData(data);
                            return result;
                        } else {
                            TDataList<String> result = new TDataList<>();
                            result.setResult(1);
                            TList<String> data = new TList<>();
                            List<String> idList = new ArrayList<>();
                            data.setList(idList);
                            result.setData(data);
                            return result;
                        }
                    } else {
                        VideoUploadManager.logToFile("----------uploadImages-----------" + context.getString(R.string.exception_data_json_error));
                        return ResultBuilder.buildError(context, null, context.getString(R.string.exception_data_json_error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return ResultBuilder.buildError(context, e, null);
                }
            }

            @Override
            protected void onPostExecute(TDataList<String> result) {
                // Runs on the main thread; result 1 passes the id list to onSuccess, and any other
                // result passes getErrorMsg to onFail.
                if (result.getResult() == 1) {
                    if (callback != null) {
                        callback.onSuccess(result.getData().getList());
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(result.getErrorMsg());
                    }
                }
            }
        };
        task.executeOnExecutor(uploadExecutor);
    }

    /**
     * Cover step of every video upload: the bitmap goes up first, then the video with whatever id
     * came back.
     */
    public static void uploadThumbnails(final int priority,final File filePic,Bitmap bitmap, final UploadAttachment uploadAttachments,
                                         final long videoLength,final String title,final String type) {
        logToFile("----------uploadThumbnails-----------------");
        // A null Attachment ends the request with no upload and no listener call.
        if (uploadAttachments.getAttachment() == null) {
            return;
        }
        uploadImage(context, priority, bitmap, uploadAttachments.getAttachment().getCid(), new ImageUploader.ImageUploadCallback() {
            @Override
            public void onSuccess(List<String> list) {
                // uploadImage puts at most one id in the list, so one video upload starts, with
                // that id as its thumbnail.
                if (list != null && !list.isEmpty()) {
                    for (String id : list) {
                        logToFile("----------uploadThumbnails------onUploadSuccess-------url===" + id);
                        uploadVideo(priority,filePic,uploadAttachments,videoLength,title,type,id);
                    }
                } else {
                    // The cover got no id: the video still goes, without a thumbnail.
                    uploadVideo(priority,filePic,uploadAttachments,videoLength,title,type,"");
                }
            }

            @Override
            public void onFail(String errorMsg) {
                logToFile("----------uploadThumbnails-----onUploadFail--------errorMsg==" + errorMsg);
                // A failed cover upload does not stop the video, which goes with an empty
                // thumbnail.
                uploadVideo(priority,filePic,uploadAttachments,videoLength,title,type,"");
            }
        });
    }

    public static void uploadVideo(int priority, File filePic, UploadAttachment uploadAttachments, long videoLength, String title, String type, String thumbnail) {
        uploadVideoCore(priority, filePic, uploadAttachments, videoLength, title, type, thumbnail);
    }

    /**
     * Cover and video upload at priority 1.
     */
    public static void uploadVideoWithBitmap(File filePic, Bitmap bmp, UploadAttachment uploadAttachments, long videoLength, String title, String type) {
        uploadThumbnails(1,filePic,bmp,uploadAttachments,videoLength,title,type);
    }

    /**
     * Lets progress resume from startProgress instead of 0, at priority 1.
     */
    public static void uploadVideoWithBitmapFile(File filePic, UploadAttachment uploadAttachments, long videoLength, String title, String type, final String thumbnail, float startProgress) {
        uploadVideoWithProgress(1, filePic, uploadAttachments, videoLength, title, type, thumbnail, startProgress);
    }

    /**
     * Grabs one frame with MediaMetadataRetriever.getFrameAtTime(). Any exception, including the
     * one toString throws when no frame comes back, gives null; the finally block releases the
     * retriever in every case.
     */
    public static Bitmap getVideoThumbnail(String filePath) {
        logToFile("----------getVideoBitmap-----------------path==" + filePath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
            logToFile("----------getVideoBitmap-----------------Bitmap==" + bitmap.toString());
        } catch (Exception e) {
            return null;
        } finally {
            VideoAttachmentUtil.release(retriever);
        }
        return bitmap;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * The value NoteUpdateTask writes as the stored video's type; it starts empty.
     */
    public static String getType() {
        return type;
    }

    public static ArrayList getCompressQueue() {
        return compressQueue;
    }

    /**
     * Returns the value just stored.
     */
    public static boolean setCompressing(boolean compressing) {
        return VideoUploadManager.compressing = compressing;
    }

    /**
     * Raw Set; callers cast it to Set<UploadListener>.
     */
    public static Set getListeners() {
        return listeners;
    }

    /**
     * Null until the constructor has run.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Builds the file name from the day in yyyyMMdd form and the account's puid, under log/temp in
     * AppDirs.rootDir, and passes a timestamped entry to FileIO.writeString.
     */
    public static void logToFile(String msg) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        String fileName = dayFormat.format(new Date()) + "_" + AccountManager.getInstance().getAccount().getPuid() + ".log";
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime = timeFormat.format(new Date());
        File folder = new File(AppDirs.rootDir + File.separator + "log/temp", fileName);
        StringWriter writer = new StringWriter();
        writer.append(datetime).append('\n');
        try {
            writer.append("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        writer.append(msg).append("\n");
        FileIO.writeString(folder, writer.toString());
    }
}
