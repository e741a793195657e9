package com.elnoren.mobile.redpaper;

import com.elnoren.mobile.attachment.Attachment;

/**
 * What a reward page is told about its source: the source type and id, a name and the source as
 * an attachment.
 */
public class RedPaperParam {
    private String stype;
    private String sid;
    private String name;
    private Attachment attachment;

    public void setStype(String stype) {
        this.stype = stype;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }
}
