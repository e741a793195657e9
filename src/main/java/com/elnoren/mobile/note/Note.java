package com.elnoren.mobile.note;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;

import java.util.ArrayList;

/**
 * A note: its id (cid), its attachments and its editor data.
 */
public class Note {
    private String cid;
    private ArrayList<Attachment> attachment;
    private EditorData editorData;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        this.attachment = attachment;
    }

    public EditorData getEditorData() {
        return editorData;
    }

    public void setEditorData(EditorData editorData) {
        this.editorData = editorData;
    }
}
