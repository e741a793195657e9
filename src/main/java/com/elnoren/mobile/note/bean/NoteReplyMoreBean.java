/*
 * Holds the "more replies" row as a parcelable built through the JsonParcelable creator. It keeps
 * the TopicReply it was set with.
 */
package com.elnoren.mobile.note.bean;

import app.util.json.JsonParcelable;
import com.elnoren.mobile.group.TopicReply;

/**
 * The "more replies" row under a folded reply.
 */
public class NoteReplyMoreBean extends JsonParcelable {
    public static final Creator<NoteReplyMoreBean> CREATOR = JsonParcelable.creator(NoteReplyMoreBean.class);

    private TopicReply topicReply;

    public TopicReply getTopicReply() {
        return topicReply;
    }

    public void setTopicReply(TopicReply topicReply) {
        this.topicReply = topicReply;
    }
}
