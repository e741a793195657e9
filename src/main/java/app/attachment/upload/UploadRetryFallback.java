package app.attachment.upload;

// applies the uploaded video to the attachment when the local note could not be loaded
public class UploadRetryFallback implements Runnable {
    public final NoteUpdateTask task;

    public UploadRetryFallback(NoteUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Same as UploadRetry, used when a local-note source has no stored note.
        VideoUploadManager.setAttachmentVideo(task.video,task.attachment);
    }
}
