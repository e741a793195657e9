/*
 * Holds a resource's cfid, key, owner, cataid and content, each set separately. Parcelling comes
 * from JsonParcelable.
 */
package com.elnoren.mobile.resource;

import app.util.json.JsonParcelable;

/**
 * A resource or folder in the user's resources.
 */
public class Resource extends JsonParcelable {
    private long cfid;
    private String key;
    private String owner;
    private String cataid;
    private String content;

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Android looks up this static field by name when it rebuilds the object from a Parcel.
     */
    public static final Creator<Resource> CREATOR = JsonParcelable.creator(Resource.class);
}
