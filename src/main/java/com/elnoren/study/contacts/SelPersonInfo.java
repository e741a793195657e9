/*
 * Accumulates picked contacts in insertion order, keeping duplicates; CREATOR lets Android rebuild
 * an instance from a Parcel through JsonParcelable's factory.
 */
package com.elnoren.study.contacts;

import app.util.json.JsonParcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The people picked as receivers.
 */
public class SelPersonInfo extends JsonParcelable {
    public static final Creator<SelPersonInfo> CREATOR = JsonParcelable.creator(SelPersonInfo.class);

    private List<ContactPersonInfo> items = new ArrayList<>();

    public void addItem(ContactPersonInfo item) {
        items.add(item);
    }
}
