/*
 * Decodes the cover image file off the main thread for startUpload, which runs it on
 * backgroundExecutor when the video's cover URL names an existing file. The result, which may be
 * null, is handed to a ThumbnailDelivery posted on the main handler, where the upload continues.
 */
package app.attachment.upload;

import android.graphics.Bitmap;
import android.os.Handler;

import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;

/**
 * Decodes the video cover image in the background
 */
@NBSInstrumented
public final class ThumbnailLoader implements Runnable {
    public final File coverFile;
    public final int priority;
    public final File videoFile;
    public final UploadAttachment attachment;
    public final AttVideo video;

    public ThumbnailLoader(File coverFile, int priority, File videoFile, UploadAttachment attachment,
                    AttVideo video) {
        this.coverFile = coverFile;
        this.priority = priority;
        this.videoFile = videoFile;
        this.attachment = attachment;
        this.video = video;
    }

    @Override
    public void run() {
        // The decode result may be null; ThumbnailDelivery then falls back to a frame of the
        // video.
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(coverFile.getPath());
        Handler mainHandler = VideoUploadManager.getMainHandler();
        mainHandler.post(new ThumbnailDelivery(this, bitmap));
    }
}
