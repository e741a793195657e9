/*
 * Main-thread follow-up that NoteUpdateTask posts after saving an uploaded video into a local
 * note: it asks NoteManager to sync that note, then applies the task's video to its upload
 * attachment.
 */
package app.attachment.upload;

import com.elnoren.mobile.note.Note;

import app.base.task.NoteCallback;
import app.main.client.note.sync.NoteManager;

public class NoteCacheClear implements Runnable {
    public final NoteUpdateTask task;
    public final Note note;

    public NoteCacheClear(NoteUpdateTask task, Note note) {
        this.task = task;
        this.note = note;
    }

    @Override
    public void run() {
        NoteManager.getInstance(VideoUploadManager.getContext()).syncNote(note.getCid(), (NoteCallback) null);
        VideoUploadManager.setAttachmentVideo(task.video,task.attachment);
    }
}
