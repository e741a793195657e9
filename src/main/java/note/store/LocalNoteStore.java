package note.store;

import android.content.Context;

import app.main.client.note.store.NoteStore;

/**
 * The notes written on this device (drafts and notes not yet synced), kept apart from the
 * server's notes.
 */
public class LocalNoteStore extends NoteStore {
    private static LocalNoteStore instance;

    private LocalNoteStore(Context context) {
        super(context, "local_notes");
    }

    public static synchronized LocalNoteStore getInstance(Context context) {
        if (instance == null) {
            instance = new LocalNoteStore(context);
        }
        return instance;
    }
}
