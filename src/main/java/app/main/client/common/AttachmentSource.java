package app.main.client.common;

/**
 * Where a screen or an attachment comes from.
 */
public class AttachmentSource {
    public static final String EXTRA_PARAMS_FROMTYPE = "fromType";
    public static final int FROM_TYPE_TEACHER_MAIN = 1;
    public static final int NOTE = 1;
    public static final int LOCAL_NOTE = 2;
}
