package app.main.client.common;

/**
 * Where a screen or an attachment comes from.
 */
public class AttachmentSource {
    public static final String EXTRA_PARAMS_FROMTYPE = "fromType";
    public static final int FROM_TYPE_TEACHER_MAIN = 1;
    public static final int NOTE = 1;
    public static final int LOCAL_NOTE = 2;

    /** Extra keys: the kind of note page (int), and where an editor is opened from (int). */
    public static final String KEY_SOURCE = "source";
    public static final String KEY_FROM = "from";
    public static final String EXTRA_FROM = "extraFrom";

    /** Where a note page is opened from (its "from" argument). */
    public static final int MY_NOTES = 10;
    public static final int ALL_NOTES = 11;
    public static final int FOLLOWED_NOTES = 12;
    public static final int TEACHING_PLAN = 13;
    public static final int READ_ONLY = 14;
    public static final int FROM_READ_ONLY = READ_ONLY;
    public static final int SHARED_VIEW = 15;
    public static final int EMBEDDED_VIEW = 16;
    public static final int PREVIEW = 17;
    public static final int TYPE_NOTE_DETAIL = 18;
    public static final int TYPE_NO_REPLY = 19;
    public static final int FROM_COURSE_CLASS = 20;
    public static final int FROM_COURSE_GROUP = 21;
    public static final int FROM_DETAIL = 22;
    public static final int FROM_NOTE = 23;
    public static final int FROM_NOTEBOOK = 24;
    public static final int FROM_SHARE = 25;

    /** Kinds of note page (its KEY_SOURCE argument); FROM_NOTEBOOK is one too. */
    public static final int DRAFT = 30;
    public static final int MODE_READ = 31;
    public static final int TYPE_READ_ONLY = MODE_READ;
    public static final int TYPE_NO_COMMENT = 32;
    public static final int FROM_EDITABLE = 33;
    public static final int FROM_NOTE_SYNC = 34;
    public static final int FROM_RAW_BODY = 35;
    public static final int FROM_NOTEBOOK_FOLDER = 36;

    /** The page a note page shows. */
    public static final int PAGE_REPLY = 50;
    public static final int PAGE_NOTEBOOK = 51;
    public static final int TYPE_PREVIEW = 52;
    public static final int FROM_NO_EDIT = 53;

    /** A role: the page is opened from a reply message. */
    public static final int FROM_REPLY_MESSAGE = 60;

    /** Where an editor is opened from. */
    public static final int FROM_NOTICE = 70;
    public static final int FROM_TEACH_PLAN = 71;
    public static final int FROM_LESSON_PLAN = 72;
}
