/*
 * Brings the note copy kept on the device in line with the outcome of one video upload.
 * saveVideoToNoteInBackground creates it and runs it on backgroundExecutor; run takes a class-wide
 * lock and calls update. update loads the note by the upload id and scans its attachments for one
 * of type 29 whose video has the same file path as the task's video. It changes only that first
 * match, updates the editor data when present, saves the note and posts a follow-up to the main
 * handler. If nothing matches, nothing is saved or posted; if a successful upload finds no note or
 * no attachment list, the video is applied straight to the upload attachment instead.
 */
package app.attachment.upload;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.AttVideo;

import app.base.task.NoteCallback;
import app.main.client.common.AttachmentSource;
import app.main.client.note.NoteCacheManager;
import note.store.LocalNoteStore;
import app.main.client.note.store.NoteStore;
import app.main.client.note.sync.NoteManager;
import app.main.editor.data.EditorDataManager;

import java.util.ArrayList;

/**
 * Writes the outcome of a video upload into the stored note whose id is attachment.getId(). Source
 * NOTE uses NoteStore and clears the note cache. Other sources use LocalNoteStore and sync the
 * note. expired true marks the matching video with status 2; false copies the server ids and
 * clears its local path.
 */
public final class NoteUpdateTask implements Runnable {
    public final UploadAttachment attachment;
    public final boolean expired;
    public final AttVideo video;

    public NoteUpdateTask(UploadAttachment attachment, boolean expired, AttVideo video) {
        this.attachment = attachment;
        this.expired = expired;
        this.video = video;
    }

    @Override
    public void run() {
        // Updates run one at a time: each reads, changes and saves the whole note, so two updates
        // of one note at once would lose one's ids.
        synchronized (NoteUpdateTask.class) {
            update();
        }
    }

    private void update() {
        Context context = VideoUploadManager.getContext();
        // The source picks the store and the follow-up; every path of the NOTE branch returns, so
        // none of them falls through to the LocalNoteStore code below.
        boolean fromNote = attachment.getFrom() == AttachmentSource.NOTE;
        if (fromNote) {

            if(expired) {
                // Expired: the note is reloaded so the mark lands in its stored form; a missing
                // note or attachment list ends the task with nothing changed.
                final Note note = NoteStore.getInstance(context).getNote(attachment.getId());
                if (note == null) {
                    return;
                }
                ArrayList<Attachment> attachments = note.getAttachment();
                if (attachments == null) {
                    return;
                }
                for (Attachment attachmentData : attachments) {
                    if (attachmentData.getAttachmentType() == 29) {
                        AttVideo diskAttVideo = attachmentData.getAtt_video();
                        if (diskAttVideo != null) {
                            // The file path is the only key that ties the stored video to the
                            // upload; a video whose path an earlier success already cleared never
                            // matches.
                            if (TextUtils.equals(diskAttVideo.getFile_path(), video.getFile_path())) {
                                diskAttVideo.setStatus(2);
                                // The status was changed on the object inside the list, and that
                                // list is handed back to the note before saving.
                                note.setAttachment(attachments);
                                if (note.getEditorData() != null) {
                                    // The editor data gets its own update from the upload
                                    // attachment's Attachment, which is first given status 2 as
                                    // well so both copies agree; the returned value replaces the
                                    // note's editor data.
                                    Attachment attachment = this.attachment.getAttachment();
                                    attachment.getAtt_video().setStatus(2);
                                    note.setEditorData(EditorDataManager.getInstance(context).updateAttachment(note.getEditorData().getId(), attachment));
                                }
                                // The save happens on this background thread; only the cache clear
                                // goes to the main thread, and only after the save.
                                NoteStore.getInstance(context).saveNote(note);
                                VideoUploadManager.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        NoteCacheManager.getInstance(VideoUploadManager.getContext()).clearCache(note.getCid());
                                    }
                                });
                                // Only the first matching attachment is changed.
                                return;
                            }
                        }
                    }

                }
                // No attachment matched, so the note stays as stored.
                return;
            }
            // Success: a missing note, or one with no attachment list, goes to UploadRetry, while
            // an empty list or no match ends the task with nothing applied.
            final Note note = NoteStore.getInstance(context).getNote(attachment.getId());
            if (note != null && note.getAttachment() != null) {
                ArrayList<Attachment> attachments = note.getAttachment();
                if (!attachments.isEmpty()) {
                    for (Attachment attachmentData : attachments) {
                        if (attachmentData.getAttachmentType() == 29) {
                            AttVideo oldVideo = attachmentData.getAtt_video();
                            if(oldVideo != null){
                                if (TextUtils.equals(attachmentData.getAtt_video().getFile_path(), video.getFile_path())) {
                                    // Copies the server-side ids and sizes from the uploaded
                                    // video; url and objectId are cleared, objectId2 carries the
                                    // new id, and the type comes from
                                    // VideoUploadManager.getType().
                                    oldVideo.setResid(video.getResid());
                                    oldVideo.setUrl(null);
                                    oldVideo.setObjectId(null);
                                    oldVideo.setObjectId2(video.getObjectId2());
                                    oldVideo.setType(VideoUploadManager.getType());
                                    // With the path gone, queueAttachment and uploadAttachment
                                    // skip this video, and later tasks can no longer match it by
                                    // path.
                                    oldVideo.setFile_path(null);
                                    oldVideo.setCoverUrl(video.getCoverUrl());
                                    oldVideo.setFileLength(video.getFileLength());
                                    oldVideo.setVideoLength(video.getVideoLength());
                                    oldVideo.setCreateTime(video.getCreateTime());
                                    attachmentData.setAtt_video(oldVideo);
                                    note.setAttachment(attachments);
                                    if (note.getEditorData() != null) {
                                        // The upload attachment's Attachment, already filled in by
                                        // the upload callback, is written into the editor data.
                                        note.setEditorData(EditorDataManager.getInstance(context).updateAttachment(note.getEditorData().getId(), attachment.getAttachment()));
                                    }
                                    NoteStore.getInstance(context).saveNote(note);
                                    VideoUploadManager.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            NoteCacheManager.getInstance(VideoUploadManager.getContext()).clearCache(note.getCid());
                                        }
                                    });
                                    return;
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            } else {
                // the note could not be loaded: apply the video to the attachment directly
                VideoUploadManager.getMainHandler().post(new UploadRetry(this));
                return;
            }
        }

        // Other sources, expired: the same steps as the NOTE branch, but against LocalNoteStore,
        // with EditorDataManager.saveAttachment, and with a sync of the note in place of a cache
        // clear.
        if (expired) {
            final Note note = LocalNoteStore.getInstance(context).getNote(attachment.getId());
            if (note == null) {
                return;
            }
            ArrayList<Attachment> attachments = note.getAttachment();
            if (attachments == null) {
                return;
            }
            for (Attachment attachmentData : attachments) {
                if (attachmentData.getAttachmentType() == 29) {
                    AttVideo diskAttVideo = attachmentData.getAtt_video();
                    if (diskAttVideo != null) {
                        if (TextUtils.equals(diskAttVideo.getFile_path(), video.getFile_path())) {
                            diskAttVideo.setStatus(2);
                            note.setAttachment(attachments);
                            if (note.getEditorData() != null) {
                                Attachment attachment = this.attachment.getAttachment();
                                attachment.getAtt_video().setStatus(2);
                                note.setEditorData(EditorDataManager.getInstance(context).saveAttachment(note.getEditorData().getId(), attachment));
                            }
                            LocalNoteStore.getInstance(context).saveNote(note);
                            VideoUploadManager.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    NoteManager.getInstance(VideoUploadManager.getContext()).syncNote(note.getCid(), (NoteCallback) null);
                                }
                            });
                            return;
                        }
                    }
                }

            }
            return;
        }
        // Other sources, success: the same copy as the NOTE branch; a missing note or attachment
        // list goes to UploadRetryFallback, and an empty list falls out of the method with nothing
        // done.
        final Note note = LocalNoteStore.getInstance(context).getNote(attachment.getId());
        attachment.getId();
        if (note != null && note.getAttachment() != null) {
            ArrayList<Attachment> attachments = note.getAttachment();
            if (!attachments.isEmpty()) {
                for (Attachment attachmentData : attachments) {
                    if (attachmentData.getAttachmentType() == 29) {
                        AttVideo oldVideo = attachmentData.getAtt_video();
                        if(oldVideo != null){
                            if (TextUtils.equals(attachmentData.getAtt_video().getFile_path(), video.getFile_path())) {
                                oldVideo.setResid(video.getResid());
                                oldVideo.setUrl(null);
                                oldVideo.setObjectId(null);
                                oldVideo.setObjectId2(video.getObjectId2());
                                oldVideo.setType(VideoUploadManager.getType());
                                oldVideo.setFile_path(null);
                                oldVideo.setCoverUrl(video.getCoverUrl());
                                oldVideo.setFileLength(video.getFileLength());
                                oldVideo.setVideoLength(video.getVideoLength());
                                oldVideo.setCreateTime(video.getCreateTime());
                                attachmentData.setAtt_video(oldVideo);
                                note.setAttachment(attachments);
                                if (note.getEditorData() != null) {
                                    note.setEditorData(EditorDataManager.getInstance(context).saveAttachment(note.getEditorData().getId(), attachment.getAttachment()));
                                }
                                LocalNoteStore.getInstance(context).saveNote(note);
                                // Unlike the NOTE branch, success here also reaches
                                // setAttachmentVideo through NoteCacheClear, after the sync is
                                // requested; that call notifies listeners with onSuccess and
                                // removes the entry from uploadQueue.
                                VideoUploadManager.getMainHandler().post(new NoteCacheClear(this, note));
                                return;
                            }
                        }
                    }
                }
                return;
            }
        } else {
            VideoUploadManager.getMainHandler().post(new UploadRetryFallback(this));
            return;
        }
    }
}
