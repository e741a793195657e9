package app.core.mobile.note;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The notebook folders kept on the device so that the folder page shows before it reloads;
 * clear() makes them load afresh.
 */
public class NoteFolderCache {
    private static NoteFolderCache instance;

    private final SharedPreferences prefs;

    private NoteFolderCache(Context context) {
        prefs = context.getSharedPreferences("note_folder_cache", Context.MODE_PRIVATE);
    }

    public static synchronized NoteFolderCache get(Context context) {
        if (instance == null) {
            instance = new NoteFolderCache(context.getApplicationContext());
        }
        return instance;
    }

    public void clear() {
        prefs.edit().clear().commit();
    }
}
