/*
 * Names one topic folder by numeric id and name, written through setters and parceled via
 * JsonParcelable.
 */
package com.elnoren.mobile.group;

import app.util.json.JsonParcelable;

/**
 * A folder of topics in a group.
 */
public class TopicFolder extends JsonParcelable {
    private int id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Android reads this static field to rebuild the folder from a Parcel.
     */
    public static final Creator<TopicFolder> CREATOR = JsonParcelable.creator(TopicFolder.class);
}
