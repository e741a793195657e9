/*
 * Runs on the fragment's main handler and refreshes the list item at the stored position, with a
 * success flag derived from the result.
 */
package attachment.handler;

import base.text.StringUtils2;

public class PostResultRunnable implements Runnable {

    public final ResultHandler handler;
    public final String result;

    public PostResultRunnable(ResultHandler handler, String result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void run() {
        // A non-empty result means the item succeeded
        AttachmentFragment.refreshAttachmentItem(handler.fragment, handler.position, !StringUtils2.isEmpty(result));
    }

}
