package com.elnoren.mobile.group;

/**
 * The answer to praising or unpraising a reply; the envelope's result tells the outcome.
 */
public class PraiseReplyResult {
}
