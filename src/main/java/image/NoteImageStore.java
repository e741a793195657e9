/*
 * Keeps note images as JSON strings in a private SharedPreferences file, one entry per image keyed
 * by its code, and finds one again by its URL or local path. save writes with commit, so the entry
 * is on disk when it returns. Both lookups decode every stored entry through all() and return the
 * first match in map order, or null. One instance per process is built on the application context.
 */
package image;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.mobile.note.NoteImage;

import app.util.json.GsonHolder;

/**
 * The note images kept on the device by their code, found again by their URL or local path.
 */
public class NoteImageStore {
    private static NoteImageStore instance;

    private final SharedPreferences prefs;

    private NoteImageStore(Context context) {
        prefs = context.getSharedPreferences("note_images", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. The application context
     * keeps the store from holding on to an activity.
     */
    public static synchronized NoteImageStore getInstance(Context context) {
        if (instance == null) {
            instance = new NoteImageStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Saving an image whose code is already stored replaces the earlier entry.
     */
    public void save(NoteImage image) {
        prefs.edit().putString(image.getCode(), GsonHolder.toJson(image)).commit();
    }

    public NoteImage findByUrl(String url) {
        for (NoteImage image : all()) {
            // A null or empty url matches nothing, so the search then returns null.
            if (!TextUtils.isEmpty(url) && TextUtils.equals(url, image.getImgUrl())) {
                return image;
            }
        }
        return null;
    }

    public NoteImage findByLocalPath(String path) {
        for (NoteImage image : all()) {
            if (!TextUtils.isEmpty(path) && TextUtils.equals(path, image.getLocalPath())) {
                return image;
            }
        }
        return null;
    }

    private NoteImage[] all() {
        // Every value in this preferences file is read as a JSON string written by save.
        Object[] values = prefs.getAll().values().toArray();
        NoteImage[] images = new NoteImage[values.length];
        for (int i = 0; i < values.length; i++) {
            images[i] = GsonHolder.get().fromJson((String) values[i], NoteImage.class);
        }
        return images;
    }
}
