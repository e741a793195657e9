/*
 * Extends a Note with the server view's author, school, praise, reply and read counts, sharing
 * state, update text and times, images and the reader's rights. convertFromNote turns a
 * device-stored Note into this type. getNoteTitle gives a display title that falls back to the
 * content. The other members only read or write fields.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.text.Html;

import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.UserAuth;

import app.util.json.GsonHolder;
import app.util.json.JsonParcelable;

import java.util.List;

/**
 * A note as the server shows it: the note itself with its author, notebook, counts, praise and the
 * reader's rights.
 */
public class NoteInfo extends Note {
    public static final Creator<NoteInfo> CREATOR = JsonParcelable.creator(NoteInfo.class);

    private String createrId;
    private String createrPuid;
    private String createrName;
    private String createrPic;
    private String schoolname;
    private int isPraise;
    private int praise_count;
    private List<PraiseUser> praise_users;
    private int reply_count;
    private int openedState;
    private String draftCid;
    /**
     * The images the note lists; ContentItems.setContentText matches img tags against these by
     * code or URL.
     */
    private List<NoteImage> imgs;
    private String notebookName;
    private int readCount;
    private int readPersonCount;
    private String readStatisticUrl;
    private String shareUrl;
    private String updateText;
    /**
     * The update time is kept both as a long and as a ready-made string; they are set separately
     * and not kept in step here.
     */
    private long updateTime;
    private String updateTimeStr;
    private long createTime;
    private UserAuth userAuth;
    private int version;

    /** The note's fields under a NoteInfo, for a note kept on the device. */
    public static NoteInfo convertFromNote(Note note) {
        // Serialises the note to JSON with the shared Gson and reads it back as a NoteInfo, so
        // only fields that share JSON names carry over. Fields that exist only in NoteInfo keep
        // the defaults Gson leaves for them, zero or null. The result is a separate object: edits
        // to it do not reach the Note that was passed in.
        return GsonHolder.get().fromJson(GsonHolder.get().toJson(note), NoteInfo.class);
    }

    /** The title, or for an untitled note the first line of its text. */
    public String getNoteTitle(Context context) {
        String title = getTitle();
        // A title of only whitespace counts as missing, so the method falls through to the
        // content.
        if (title != null && !title.trim().isEmpty()) {
            return title;
        }
        String content = getContent();
        if (content == null) {
            return "";
        }
        // Html.fromHtml turns markup into plain text, and trimming first skips leading blank
        // lines. Example: content "Hi<br>There" renders as "Hi\nThere" and gives "Hi"; content
        // with no line break is returned whole.
        String text = Html.fromHtml(content).toString().trim();
        int end = text.indexOf('\n');
        return end < 0 ? text : text.substring(0, end).trim();
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCreaterPic(String createrPic) {
        this.createrPic = createrPic;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    /** 1 when the reader has praised the note. */
    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public List<PraiseUser> getPraise_users() {
        return praise_users;
    }

    public void setPraise_users(List<PraiseUser> praise_users) {
        this.praise_users = praise_users;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    /** 0 private, 2 shared with some, 3 read-only header. */
    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public String getDraftCid() {
        return draftCid;
    }

    public List<NoteImage> getImgs() {
        return imgs;
    }

    public void setImgs(List<NoteImage> imgs) {
        this.imgs = imgs;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public String getReadStatisticUrl() {
        return readStatisticUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateTimeStr() {
        return updateTimeStr;
    }

    public void setUpdateTimeStr(String updateTimeStr) {
        this.updateTimeStr = updateTimeStr;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public int getVersion() {
        return version;
    }
}
