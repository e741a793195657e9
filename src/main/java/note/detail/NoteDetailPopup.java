package note.detail;

/**
 * A helper field of the note page; the page keeps the field but calls no member on it.
 */
public class NoteDetailPopup {
}
