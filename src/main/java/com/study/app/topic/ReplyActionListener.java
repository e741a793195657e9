/*
 * Callbacks that a reply list makes into its host for each user action on replies and sub-replies.
 * These cover opening links, menus, editing, deleting, pinning, reporting, expanding, checking,
 * image taps, long presses and loading more. The host also supplies the anchor view for popups.
 */
package com.study.app.topic;

import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.mobile.group.TopicReply;

/**
 * Hears what a user does with the replies in a reply list.
 */
public interface ReplyActionListener {
    void onOpenLink(String key, String value);

    void onReplyClick(TopicReply reply);

    void onReplyMenu(TopicReply reply, int position);

    void onDeleteReply(TopicReply reply);

    void onEditReply(TopicReply reply);

    void onExpandReply(TopicReply reply);

    void onTopReply(TopicReply reply);

    /**
     * The parent reply comes with the sub-reply, so the handler knows which thread the sub-reply
     * belongs to.
     */
    void onSubReplyClick(TopicReply reply, TopicReply subReply);

    void onSubReplyMenu(TopicReply reply, TopicReply subReply, int position);

    void onReportReply(TopicReply reply);

    /**
     * The host receives every popup the list shows, so it can keep or dismiss it.
     */
    void onPopupShown(PopupWindow window);

    void onLoadMore();

    void onReplyChecked(int position, TopicReply reply, boolean checked);

    void onReplyItemClick(TopicReply reply, int position);

    /**
     * The position is the reply's place in the list, and the index is the image's place within
     * that reply.
     */
    void onReplyImageClick(TopicReply reply, int position, int index);

    /**
     * The list asks the host for the view that its popups anchor to.
     */
    View getAnchorView();

    void onReplyLongPress(TopicReply reply, int position);
}
