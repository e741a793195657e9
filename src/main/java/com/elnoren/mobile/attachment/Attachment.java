/*
 * Gson maps JSON keys onto the private fields by name, so each part field (att_chat_course,
 * att_note, att_voice, att_video, att_clouddisk, att_noteVideo) is filled only when its key
 * appears, the rest staying null. The two static parsers share the app's Gson instance. CREATOR
 * lets attachments pass through a Parcel.
 */
package com.elnoren.mobile.attachment;

import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.note.bean.AttNote;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.util.json.GsonHolder;
import app.util.json.JsonParcelable;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;

/**
 * An attachment of a note: its type, its id in the note (cid) and the part for its type.
 */
public class Attachment extends JsonParcelable {

    public static final Creator<Attachment> CREATOR = JsonParcelable.creator(Attachment.class);

    private int attachmentType;
    private String cid;
    private AttChatCourse att_chat_course;
    private AttNote att_note;
    private AttVoice att_voice;
    private AttVideo att_video;

    /**
     * Null when the JSON is empty or does not parse.
     */
    public static Attachment getAttachmentFromJson(String json) {
        // Catching RuntimeException covers Gson's JsonSyntaxException and JsonIOException, so
        // callers never see a parse error, only null.
        try {
            return GsonHolder.get().fromJson(json, Attachment.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Unlike the single form, parse errors propagate to the caller; the TypeToken subclass keeps
     * the List<Attachment> element type, which a raw List would lose, leaving generic maps instead
     * of Attachment objects.
     */
    public static List<Attachment> getAttachmentsFromJson(String json) {
        return GsonHolder.get().fromJson(json, new TypeToken<List<Attachment>>() {
        }.getType());
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public AttChatCourse getAtt_chat_course() {
        return att_chat_course;
    }

    public void setAtt_chat_course(AttChatCourse att_chat_course) {
        this.att_chat_course = att_chat_course;
    }

    public AttNote getAtt_note() {
        return att_note;
    }

    public void setAtt_note(AttNote att_note) {
        this.att_note = att_note;
    }

    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }

    public void setAtt_video(AttVideo att_video) {
        this.att_video = att_video;
    }

    /**
     * Declared among the accessors, but Gson fills it like the others, from the att_clouddisk key.
     */
    private AttCloudDiskFile att_clouddisk;

    public AttCloudDiskFile getAtt_clouddisk() {
        return att_clouddisk;
    }

    private AttNoteVideo att_noteVideo;

    public AttNoteVideo getAtt_noteVideo() {
        return att_noteVideo;
    }
}
