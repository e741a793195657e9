package com.elnoren.mobile.group;

/**
 * The praise state of a notice or reply after a praise: whether the user praises it, and the count.
 */
public class PraiseResult {
    private int isPraise;
    private int praiseCount;

    public int getIsPraise() {
        return isPraise;
    }

    public int getPraiseCount() {
        return praiseCount;
    }
}
