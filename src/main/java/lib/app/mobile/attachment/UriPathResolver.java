/*
 * Starts the video attachment screen and passes it the attachment as the "videoAttachment" extra.
 */
package lib.app.mobile.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.player.attachment.AttachmentVideo2Activity;

/**
 * Opens a video attachment in the video attachment screen.
 */
public class UriPathResolver {

    public static void openAttachment(Context context, Attachment attachment) {
        Intent intent = new Intent(context, AttachmentVideo2Activity.class).putExtra("videoAttachment", attachment);
        // A context that is not an activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK
        // is needed for startActivity to work from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
