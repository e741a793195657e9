/*
 * Receives a string result and posts it to the fragment's main handler together with the stored
 * list and flag, where BooleanResultRunnable turns it into a boolean.
 */
package attachment.handler;

import base.core.editor.StringCallback;

import java.util.List;

public class BooleanResultHandler extends StringCallback {

    public final AttachmentFragment fragment;
    public final List list;
    public final boolean flag;

    public BooleanResultHandler(AttachmentFragment fragment, List list, boolean flag) {
        this.fragment = fragment;
        this.list = list;
        this.flag = flag;
    }

    @Override
    public void onResult(String result) {
        fragment.mainHandler.post(new BooleanResultRunnable(this, result));
    }

}
