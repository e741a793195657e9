package app.study.mobile.topic.draft;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import app.util.json.GsonHolder;

/**
 * The reply drafts kept on the device, by key ("note_" + note id): each a map with
 * "replyContent" and "images".
 */
public class ReplyDraftCache {
    private static ReplyDraftCache instance;

    private final SharedPreferences prefs;

    private ReplyDraftCache(Context context) {
        prefs = context.getSharedPreferences("reply_drafts", Context.MODE_PRIVATE);
    }

    public static synchronized ReplyDraftCache getInstance(Context context) {
        if (instance == null) {
            instance = new ReplyDraftCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null when there is no draft under the key.
     */
    public Map<String, String> getDraft(String key) {
        String json = prefs.getString(key, null);
        return json == null ? null : GsonHolder.get().<Map<String, String>>fromJson(json,
                new TypeToken<Map<String, String>>() {}.getType());
    }

    public void saveDraft(String key, Map<String, String> draft) {
        prefs.edit().putString(key, GsonHolder.toJson(draft)).apply();
    }

    public void removeDraft(String key) {
        prefs.edit().remove(key).apply();
    }
}
