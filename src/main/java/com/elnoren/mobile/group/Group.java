/*
 * Describes one group by id, board id, name and rights, and is parceled via JsonParcelable;
 * GroupManager caches these and matches them by getId.
 */
package com.elnoren.mobile.group;

import app.util.json.JsonParcelable;

/**
 * A group (circle) the user belongs to.
 */
public class Group extends JsonParcelable {
    private String id;
    private String bbsid;
    private String name;
    private GroupAuth groupAuth;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBbsid() {
        return bbsid;
    }

    public String getName() {
        return name;
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    /**
     * Android reads this static field to rebuild a Group from a Parcel.
     */
    public static final Creator<Group> CREATOR = JsonParcelable.creator(Group.class);
}
