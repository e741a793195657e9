package note.detail;

import android.os.Bundle;

import app.core.mobile.base.BaseFragment;
import app.core.mobile.topic.reply.ReplyUpdater;

/**
 * The reply panel under the note: its arguments name the note and the reply answered
 * (parentReply, editReply, noteCid, noteTitle, inputType, ...). What is posted goes back through
 * the callback's onReplyReturned(Bundle); null means the panel closed without a reply.
 */
public class ReplyFragment extends BaseFragment {

    private ReplyUpdater.Listener callback;

    public static ReplyFragment newInstance(Bundle args) {
        ReplyFragment fragment = new ReplyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(ReplyUpdater.Listener callback) {
        this.callback = callback;
    }

    /**
     * Back closes the panel with no reply and goes no further.
     */
    @Override
    public boolean onBackPressed() {
        if (callback != null) {
            callback.onReplyReturned(null);
        }
        return false;
    }
}
