/*
 * Holds a stored note's fields and lets it be parcelled through the JsonParcelable creator. The
 * accessors only read and write fields, with one exception: the temporary attachment keeps a JSON
 * string form and a parsed form. The parsed form is built lazily from the string on first read and
 * then cached. NoteInfo extends this class, and its converter copies these fields over by their
 * JSON names.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;

import app.util.json.JsonParcelable;

import java.util.ArrayList;

/**
 * A note: its id (cid), its attachments and its editor data.
 */
public class Note extends JsonParcelable {
    public static final Creator<Note> CREATOR = JsonParcelable.creator(Note.class);

    private String cid;
    private ArrayList<Attachment> attachment;
    private EditorData editorData;
    private String title;
    private String content;
    private String userId;
    private String notebookCid;
    private int category;
    private int editStatus;
    private int isRtf;
    /**
     * Serialised form of the temporary attachment; getTempAttachment parses it only while the
     * parsed field is still null.
     */
    private String tempAttachment_str;
    /**
     * Cached parsed attachment; setting it does not rewrite the string form, and a later string
     * change is not re-parsed once this field holds a value.
     */
    private Attachment tempAttachment;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    /** 1 is a cooperative note. */
    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /** 1 edited locally, 2 and 5 not yet synced to the server. */
    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public String getTempAttachment_str() {
        return tempAttachment_str;
    }

    public void setTempAttachment_str(String tempAttachment_str) {
        this.tempAttachment_str = tempAttachment_str;
    }

    /** The attachment being recorded or uploaded, read from its stored JSON when not set. */
    public Attachment getTempAttachment() {
        // A null or empty string leaves the result null. If parsing yields null, the next call
        // tries again, because the cache is still empty.
        if (tempAttachment == null && tempAttachment_str != null && !tempAttachment_str.isEmpty()) {
            tempAttachment = Attachment.getAttachmentFromJson(tempAttachment_str);
        }
        return tempAttachment;
    }

    public void setTempAttachment(Attachment tempAttachment) {
        this.tempAttachment = tempAttachment;
    }
}
