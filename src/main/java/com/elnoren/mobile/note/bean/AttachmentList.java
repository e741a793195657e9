/*
 * Wraps a note's attachment list as one parcelable row object. It is built through the
 * JsonParcelable creator and holds the list it is given.
 */
package com.elnoren.mobile.note.bean;

import app.util.json.JsonParcelable;
import com.elnoren.mobile.attachment.Attachment;
import java.util.ArrayList;

/**
 * The row of a note's attachments.
 */
public class AttachmentList extends JsonParcelable {
    public static final Creator<AttachmentList> CREATOR = JsonParcelable.creator(AttachmentList.class);

    /**
     * The getter returns the stored list itself, so changes made by a caller show up in this row.
     */
    private ArrayList<Attachment> attachmentList;

    public ArrayList<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(ArrayList<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }
}
