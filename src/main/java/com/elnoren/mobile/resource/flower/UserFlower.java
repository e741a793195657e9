package com.elnoren.mobile.resource.flower;

/**
 * The flowers a user has received.
 */
public class UserFlower {
}
