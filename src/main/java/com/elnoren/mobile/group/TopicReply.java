/*
 * Models a two-level reply tree. A top-level reply, with parent_id -1, lists its answers in
 * second_data. An answer can point at the reply it answers through replyTo, together with that
 * person's uid, puid and name. Praise state, the pin value, images and attachments travel with
 * each reply, and the reply is parceled through JsonParcelable, like the TopicImage entries it
 * holds.
 */
package com.elnoren.mobile.group;

import com.elnoren.mobile.attachment.Attachment;

import app.util.json.JsonParcelable;

import java.util.List;

/**
 * A reply to a topic or notice. A top-level reply has parent_id -1 and holds its answers in
 * second_data; an answer to an answer names the person answered (replyTo).
 */
public class TopicReply extends JsonParcelable {
    /**
     * Android reads this static field to rebuild a reply from a Parcel.
     */
    public static final Creator<TopicReply> CREATOR = JsonParcelable.creator(TopicReply.class);

    private int id;
    private String uuid;
    private String content;
    private String createrPuid;
    private String creater_id;
    private String creater_name;
    private long create_time;
    private int top;
    private int isPraise;
    private int praiseCount;
    /**
     * -1 for a top-level reply; any other value ties this reply to a parent, per the class rule.
     */
    private int parent_id;
    private boolean expend;
    /**
     * getSecond_data returns this same list, so appending through it changes the reply, while
     * setSecond_data swaps in a new list.
     */
    private List<TopicReply> second_data;
    private List<TopicImage> img_data;
    private List<Attachment> attachment;
    private String updateText;
    /**
     * Typed Object, so callers cast it to whatever they stored; nothing here checks the type.
     */
    private Object atTo;
    /**
     * Set alongside replyToUid, replyToPuid and replyToName, none of which has a getter here.
     */
    private TopicReply replyTo;
    private String replyToUid;
    private String replyToPuid;
    private String replyToName;

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public String getCreater_id() {
        return creater_id;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public long getCreate_time() {
        return create_time;
    }

    /** Above 0 when the reply is pinned. */
    public int getTop() {
        return top;
    }

    /**
     * Pass a value above 0 to pin the reply and 0 to unpin it.
     */
    public void setTop(int top) {
        this.top = top;
    }

    public int getIsPraise() {
        return isPraise;
    }

    /**
     * Set this together with setPraiseCount, for example from a PraiseResult, so the flag and the
     * count stay in step.
     */
    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    /** Whether all answers show, not only the first five. */
    public boolean isExpend() {
        return expend;
    }

    /**
     * Changes only the display state; second_data itself stays as it is.
     */
    public void setExpend(boolean expend) {
        this.expend = expend;
    }

    public List<TopicReply> getSecond_data() {
        return second_data;
    }

    public void setSecond_data(List<TopicReply> second_data) {
        this.second_data = second_data;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public Object getAtTo() {
        return atTo;
    }

    public void setAtTo(Object atTo) {
        this.atTo = atTo;
    }

    public void setReplyTo(TopicReply replyTo) {
        this.replyTo = replyTo;
    }

    public void setReplyToUid(String replyToUid) {
        this.replyToUid = replyToUid;
    }

    public void setReplyToPuid(String replyToPuid) {
        this.replyToPuid = replyToPuid;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }
}
