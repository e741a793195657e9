/*
 * Plain holder of a notice's fields with get/set access and no logic. Each of the images, replies,
 * recipient names, extra settings and issuing places has both a typed field and a string field.
 * Setting one form never updates the other, so whoever fills the object keeps them in step. Fields
 * without a setter here are read-only through this class.
 */
package com.elnoren.mobile.notify;

import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.notify.bean.ExtendParam;

import java.util.ArrayList;
import java.util.List;

/**
 * A notice. The local store keeps its images, replies, recipient names, extra settings and issuing
 * places as JSON strings (the *Str fields); the loader parses them back into the typed fields.
 */
public class NoticeInfo {
    /**
     * Has a setter, unlike uuid, which is only read.
     */
    private int id;
    private String uuid;
    private String title;
    private String content;
    private String puid;
    private String folderId;
    /**
     * An int flag; setIsread lets a caller change it on the object held in memory.
     */
    private int isread;
    private int replyCount;
    private int praiseCount;
    private int readCount;
    /**
     * The typed fields stay null until set by the parser or a setter.
     */
    private List<TopicImage> imgs;
    /**
     * Replies use this same class, so each reply carries the same fields, including its own reply
     * list.
     */
    private ArrayList<NoticeInfo> reply;
    private List<String> toNames;
    private ExtendParam extendParam;
    private List<IssuingArray> issuingArray;
    /**
     * Holds the stored string form of imgs; nothing here converts between the two.
     */
    private String imgStr;
    private String replyStr;
    private String toNameStr;
    private String extendParamStr;
    private String issuingArrayStr;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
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

    public String getPuid() {
        return puid;
    }

    public String getFolderId() {
        return folderId;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public List<TopicImage> getImgs() {
        return imgs;
    }

    public void setImgs(List<TopicImage> imgs) {
        this.imgs = imgs;
    }

    public ArrayList<NoticeInfo> getReply() {
        return reply;
    }

    /**
     * Stores the given list itself, so later changes to it show through getReply.
     */
    public void setReply(ArrayList<NoticeInfo> reply) {
        this.reply = reply;
    }

    public List<String> getToNames() {
        return toNames;
    }

    public void setToNames(List<String> toNames) {
        this.toNames = toNames;
    }

    public ExtendParam getExtendParam() {
        return extendParam;
    }

    public void setExtendParam(ExtendParam extendParam) {
        this.extendParam = extendParam;
    }

    public List<IssuingArray> getIssuingArray() {
        return issuingArray;
    }

    public void setIssuingArray(List<IssuingArray> issuingArray) {
        this.issuingArray = issuingArray;
    }

    public String getImgStr() {
        return imgStr;
    }

    public void setImgStr(String imgStr) {
        this.imgStr = imgStr;
    }

    public String getReplyStr() {
        return replyStr;
    }

    public void setReplyStr(String replyStr) {
        this.replyStr = replyStr;
    }

    public String getToNameStr() {
        return toNameStr;
    }

    public void setToNameStr(String toNameStr) {
        this.toNameStr = toNameStr;
    }

    public String getExtendParamStr() {
        return extendParamStr;
    }

    public void setExtendParamStr(String extendParamStr) {
        this.extendParamStr = extendParamStr;
    }

    public String getIssuingArrayStr() {
        return issuingArrayStr;
    }

    public void setIssuingArrayStr(String issuingArrayStr) {
        this.issuingArrayStr = issuingArrayStr;
    }
}
