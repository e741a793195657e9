package com.elnoren.mobile.editor.bean;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

/**
 * What the editor keeps of a note, under its own id, with the attachments placed in it.
 */
public class EditorData {
    private String id;
    private ArrayList<Attachment> attachment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        this.attachment = attachment;
    }
}
