/*
 * Main-thread step that takes the bitmap a ThumbnailLoader decoded and starts the cover and video
 * uploads through uploadWithThumbnail, with the loader's priority, video file and video details.
 */
package app.attachment.upload;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Uploads the decoded cover, or a frame of the video when the cover could not be decoded
 */
public class ThumbnailDelivery implements Runnable {
    public final ThumbnailLoader loader;
    public final Bitmap bitmap;

    public ThumbnailDelivery(ThumbnailLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (bitmap != null) {
            VideoUploadManager.uploadWithThumbnail(loader.priority, loader.videoFile, bitmap,
                    loader.attachment, loader.video.getVideoLength(), loader.video.getFileTitle(),
                    loader.video.getType());
        } else {
            // A null bitmap means the cover file did not decode, so a frame is grabbed from the
            // video on this thread; if that also fails, the video goes up without a cover.
            File filePic = loader.videoFile;
            Bitmap bmp = VideoUploadManager.getVideoThumbnail(filePic.getPath());
            VideoUploadManager.uploadWithThumbnail(loader.priority, filePic, bmp,
                    loader.attachment, loader.video.getVideoLength(), loader.video.getFileTitle(),
                    loader.video.getType());
        }
    }
}
