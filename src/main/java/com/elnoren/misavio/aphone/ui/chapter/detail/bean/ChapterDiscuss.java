/*
 * Carries a chapter id and name; CREATOR is the field Android's Parcelable needs to rebuild
 * instances from a Parcel.
 */
package com.elnoren.misavio.aphone.ui.chapter.detail.bean;

import app.util.json.JsonParcelable;

/**
 * The discussion of a course chapter.
 */
public class ChapterDiscuss extends JsonParcelable {
    private String chapterId;
    private String name;

    public static final Creator<ChapterDiscuss> CREATOR = JsonParcelable.creator(ChapterDiscuss.class);
}
