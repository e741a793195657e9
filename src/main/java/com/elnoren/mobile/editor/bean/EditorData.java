package com.elnoren.mobile.editor.bean;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

/**
 * What the editor keeps of a note, under its own id, with the attachments placed in it.
 */
public class EditorData {
    private String id;
    private String title;
    private String content;
    private String noteContent;
    private ArrayList<Attachment> attachment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The editor's own markup of the body. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The body as the note keeps it. */
    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        this.attachment = attachment;
    }
}
