package com.elnoren.mobile.login.model;

/**
 * Whether one user follows another (1) or not (0).
 */
public class AttentionState {
    private int attention;

    public int getAttention() {
        return attention;
    }
}
