package app.core.mobile.note.content;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.note.NoteBook;

import app.util.json.GsonHolder;

/**
 * The user's notebooks kept on the device, looked up by cid.
 */
public class NoteContentAdapter {
    private static NoteContentAdapter instance;

    private final SharedPreferences prefs;

    private NoteContentAdapter(Context context) {
        prefs = context.getSharedPreferences("notebooks", Context.MODE_PRIVATE);
    }

    public static synchronized NoteContentAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new NoteContentAdapter(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null when the notebook is not on the device.
     */
    public NoteBook getNoteBook(String cid) {
        String json = cid == null ? null : prefs.getString(cid, null);
        return json == null ? null : GsonHolder.get().fromJson(json, NoteBook.class);
    }
}
