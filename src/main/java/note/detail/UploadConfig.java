package note.detail;

/**
 * Upload settings of the note being edited: the id of the local note that is not stored yet.
 */
public class UploadConfig {
    public static String localNoteId;
}
