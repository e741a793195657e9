/*
 * Stores each note as Gson JSON in a private SharedPreferences file, keyed by the note's cid.
 * getNote returns null for a null cid or a missing key, and saveNote overwrites any earlier copy.
 * Both writes use commit, which writes to disk on the calling thread.
 */
package app.main.client.note.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.note.Note;

import app.util.json.GsonHolder;

/**
 * The notes fetched from the server, kept on the device by cid.
 */
public class NoteStore {
    private static NoteStore instance;

    private final SharedPreferences prefs;

    /**
     * Protected and taking a file name, so a subclass can keep notes in its own file; getInstance
     * uses "notes".
     */
    protected NoteStore(Context context, String file) {
        prefs = context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static synchronized NoteStore getInstance(Context context) {
        if (instance == null) {
            instance = new NoteStore(context, "notes");
        }
        return instance;
    }

    public Note getNote(String cid) {
        String json = cid == null ? null : prefs.getString(cid, null);
        return json == null ? null : GsonHolder.get().fromJson(json, Note.class);
    }

    public void saveNote(Note note) {
        prefs.edit().putString(note.getCid(), GsonHolder.toJson(note)).commit();
    }

    public void deleteNote(Note note) {
        prefs.edit().remove(note.getCid()).commit();
    }
}
