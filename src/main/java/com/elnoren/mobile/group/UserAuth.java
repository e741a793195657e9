package com.elnoren.mobile.group;

/**
 * The reader's rights on a note and on its replies.
 */
public class UserAuth {
    private OperationAuth operationAuth;
    private ReplyAuth replyAuth;

    public OperationAuth getOperationAuth() {
        return operationAuth;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public void setReplyAuth(ReplyAuth replyAuth) {
        this.replyAuth = replyAuth;
    }
}
