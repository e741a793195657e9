/*
 * Ties a string result to one list position and posts its handling to the fragment's main handler,
 * so the item refresh in PostResultRunnable runs through that handler.
 */
package attachment.handler;

import base.core.editor.StringCallback;

public class ResultHandler extends StringCallback {

    public final AttachmentFragment fragment;
    public final int position;

    public ResultHandler(AttachmentFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onResult(String result) {
        fragment.mainHandler.post(new PostResultRunnable(this, result));
    }

}
