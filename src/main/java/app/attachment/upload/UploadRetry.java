package app.attachment.upload;

// applies the uploaded video to the attachment when the note could not be loaded
public class UploadRetry implements Runnable {
    public final NoteUpdateTask task;

    public UploadRetry(NoteUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the main thread. It notifies onSuccess and drops the entry from uploadQueue.
        VideoUploadManager.setAttachmentVideo(task.video,task.attachment);
    }
}
