package com.elnoren.library.network;

/**
 * State of a network resource.
 */
public enum Status {
    LOADING,
    SUCCESS,
    ERROR
}
