package app.core.mobile.topic.reply;

import android.os.Bundle;

/**
 * Holder of the reply input's callback type.
 */
public class ReplyUpdater {

    /**
     * What the reply input tells the page that hosts it.
     */
    public interface Listener {
        /**
         * A reply was sent or edited; the bundle carries it back.
         */
        void onReplyReturned(Bundle bundle);

        void onInputHidden();

        void onTextChanged(String text);
    }
}
