package app.main.editor.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import app.util.json.GsonHolder;

/**
 * Keeps the editor data of notes by its id.
 */
public class EditorDataManager {
    private static EditorDataManager instance;

    private final SharedPreferences prefs;

    private EditorDataManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("editor_data", Context.MODE_PRIVATE);
    }

    public static synchronized EditorDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new EditorDataManager(context);
        }
        return instance;
    }

    /**
     * Puts the attachment in place of the one with the same cid (or adds it), stores the editor
     * data and returns it.
     */
    public synchronized EditorData updateAttachment(String id, Attachment attachment) {
        String json = prefs.getString(id, null);
        EditorData data = json == null ? new EditorData() : GsonHolder.get().fromJson(json, EditorData.class);
        data.setId(id);
        ArrayList<Attachment> list = data.getAttachment() == null ? new ArrayList<Attachment>() : data.getAttachment();
        int i = 0;
        while (i < list.size() && !TextUtils.equals(list.get(i).getCid(), attachment.getCid())) {
            i++;
        }
        if (i < list.size()) {
            list.set(i, attachment);
        } else {
            list.add(attachment);
        }
        data.setAttachment(list);
        prefs.edit().putString(id, GsonHolder.toJson(data)).commit();
        return data;
    }

    public EditorData saveAttachment(String id, Attachment attachment) {
        return updateAttachment(id, attachment);
    }

    /**
     * The content of the copy kept on this device under the data's id (edits and uploads made
     * here), or null when none is kept.
     */
    public String convertContent(EditorData data) {
        return convertContent(data, null);
    }

    /**
     * As convertContent(data), falling back to the given content.
     */
    public String convertContent(EditorData data, String content) {
        String json = data == null || data.getId() == null ? null : prefs.getString(data.getId(), null);
        JsonElement kept = json == null ? null : GsonHolder.get().fromJson(json, JsonObject.class).get("content");
        return kept != null && kept.isJsonPrimitive() && !kept.getAsString().isEmpty() ? kept.getAsString() : content;
    }
}
