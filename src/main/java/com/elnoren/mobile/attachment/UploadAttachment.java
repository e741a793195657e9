package com.elnoren.mobile.attachment;

/**
 * An entry of the upload queue: the attachment, the id of the note it belongs to, where it comes
 * from, and whether its upload has finished (1) or not (0).
 */
public class UploadAttachment {
    private Attachment attachment;
    private int attachmentType;
    private int isUploaded;
    private String id;
    private int from;

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
