/*
 * Runs on the fragment's main handler and applies a boolean result to the fragment.
 */
package attachment.handler;

import base.text.StringUtils2;

public class BooleanResultRunnable implements Runnable {

    public final BooleanResultHandler handler;
    public final String result;

    public BooleanResultRunnable(BooleanResultHandler handler, String result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void run() {
        // The result is compared against "true", and any other text passes false to
        // applyBooleanResult along with the handler's list and flag.
        AttachmentFragment.applyBooleanResult(handler.fragment, StringUtils2.isEqual(result, "true"), handler.list, handler.flag);
    }

}
