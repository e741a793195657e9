package com.elnoren.mobile.notify;

import com.elnoren.mobile.group.TopicReply;

import java.util.List;

/**
 * The pinned replies of a notice.
 */
public class NoticeReplyTopResult {
    private List<TopicReply> list;

    public List<TopicReply> getList() {
        return list;
    }
}
