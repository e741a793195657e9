package com.elnoren.libhtmleditor.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The editing toolbar's state at the cursor (bold, font size, ...), as the page reports it: a
 * JSON object of item names and values.
 */
public class EditingItemStatus {
    private final Map<String, String> items = new LinkedHashMap<>();

    /**
     * Null when the value is not a JSON object.
     */
    public static EditingItemStatus createFromJsValue(String value) {
        try {
            JSONObject json = new JSONObject(value);
            EditingItemStatus status = new EditingItemStatus();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                status.items.put(key, json.optString(key));
            }
            return status;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public String get(String item) {
        return items.get(item);
    }
}
