package com.elnoren.mobile.study.home.mainpage.bean;

import app.util.json.JsonParcelable;

/**
 * A note recommended under another: the note's id, its author, its title and the id its views are counted
 * under; the last one of a list is marked as the end.
 */
public class RecommendNote extends JsonParcelable {
    public static final Creator<RecommendNote> CREATOR = JsonParcelable.creator(RecommendNote.class);

    private String resourceId;
    private String creatorPuid;
    private String statId;
    private String title;
    private boolean end;

    public String getResourceId() {
        return resourceId;
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public String getStatId() {
        return statId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }
}
