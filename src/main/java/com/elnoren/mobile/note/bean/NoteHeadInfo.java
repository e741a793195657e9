/*
 * Carries the values the note page script shows in its header. Almost every field is set by the
 * caller through a setter, and only the content and the edit flag can be read back here. Unlike
 * NoteInfo, the create time, update time and read count are strings, so callers must format them
 * before setting. The has* and isSummary flags are ints, and receiveParams holds the notice
 * personnel list.
 */
package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import java.util.List;

/**
 * The header of the note page as the page script shows it (the flags are 1 to hide an action).
 */
public class NoteHeadInfo {
    private String puid;
    private String cid;
    private String content;
    private String title;
    private String createName;
    private String createTime;
    /**
     * A string here, while NoteInfo keeps its read count as an int.
     */
    private String readCount;
    private String updateText;
    private String updateTime;
    private int openedState;
    private int hasDelete;
    /**
     * The only flag with a getter, so it is the one Java code reads back after setting.
     */
    private int hasEdit;
    private int hasReader;
    private int hasRecall;
    private int isSummary;
    private int webtype;
    /**
     * Stored as the list that was passed in; the setter does not copy it.
     */
    private List<NoticePersonnelInfo> receiveParams;
    private String readStatisticUrl;

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public void setHasDelete(int hasDelete) {
        this.hasDelete = hasDelete;
    }

    public int getHasEdit() {
        return hasEdit;
    }

    public void setHasEdit(int hasEdit) {
        this.hasEdit = hasEdit;
    }

    public void setHasReader(int hasReader) {
        this.hasReader = hasReader;
    }

    public void setHasRecall(int hasRecall) {
        this.hasRecall = hasRecall;
    }

    public void setIsSummary(int isSummary) {
        this.isSummary = isSummary;
    }

    public void setWebtype(int webtype) {
        this.webtype = webtype;
    }

    public void setReceiveParams(List<NoticePersonnelInfo> receiveParams) {
        this.receiveParams = receiveParams;
    }

    public void setReadStatisticUrl(String readStatisticUrl) {
        this.readStatisticUrl = readStatisticUrl;
    }
}
