package note.detail;

import android.app.Activity;

import com.elnoren.mobile.attachment.Attachment;

import lib.app.mobile.attachment.UriPathResolver;

/**
 * Opens an attachment of the note page in the viewer that fits its type.
 */
public class AttachmentOpener {

    public static void open(Activity activity, Attachment attachment) {
        if (activity == null || attachment == null) {
            return;
        }
        UriPathResolver.openAttachment(activity, attachment);
    }
}
