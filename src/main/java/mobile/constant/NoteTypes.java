package mobile.constant;

/**
 * Kinds of note page.
 */
public class NoteTypes {
    public static final int TYPE_TEACH_PLAN = 40;
}
