package com.elnoren.mobile.attachment;

import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.note.bean.AttVideo;

import app.util.json.JsonParcelable;

/**
 * An attachment of a note; it travels in an Intent as its JSON.
 */
public class Attachment extends JsonParcelable {
    public static final Creator<Attachment> CREATOR = JsonParcelable.creator(Attachment.class);

    private String cid;
    private AttVideo att_video;
    private AttCloudDiskFile att_clouddisk;
    private AttNoteVideo att_noteVideo;

    public String getCid() {
        return cid;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }

    public AttCloudDiskFile getAtt_clouddisk() {
        return att_clouddisk;
    }

    public AttNoteVideo getAtt_noteVideo() {
        return att_noteVideo;
    }
}
