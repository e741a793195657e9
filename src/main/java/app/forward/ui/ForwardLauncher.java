package app.forward.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * Forwards an attachment (its JSON): the targets are offered by the system's share sheet, which
 * gets the forward type and the attachment as extras.
 */
public class ForwardLauncher {

    public static final String EXTRA_FORWARD_TYPE = "forwardType";
    public static final String EXTRA_ATTACHMENT = "attachment";

    public static void forward(Activity activity, int forwardType, String attachmentJson) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(EXTRA_FORWARD_TYPE, forwardType);
        send.putExtra(EXTRA_ATTACHMENT, attachmentJson);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
