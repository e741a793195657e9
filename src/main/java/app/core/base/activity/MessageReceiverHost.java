package app.core.base.activity;

import app.core.common.app.ClassChangeListener;

/**
 * An activity that passes the messages it receives from its web pages on to its receivers.
 */
public interface MessageReceiverHost {

    void addMessageReceiver(ClassChangeListener receiver);

    void removeMessageReceiver(ClassChangeListener receiver);
}
