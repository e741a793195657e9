package app.core.mobile.note.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The note lists kept on the device so that list pages show before they reload; clear() makes
 * them load afresh.
 */
public class NoteListCache {
    private static NoteListCache instance;

    private final SharedPreferences prefs;

    private NoteListCache(Context context) {
        prefs = context.getSharedPreferences("note_list_cache", Context.MODE_PRIVATE);
    }

    public static synchronized NoteListCache get(Context context) {
        if (instance == null) {
            instance = new NoteListCache(context.getApplicationContext());
        }
        return instance;
    }

    public void clear() {
        prefs.edit().clear().commit();
    }
}
