package com.peldebex.device;

/**
 * Texts for the push session's login error codes (the ret of a login reply).
 */
public class ErrorMessages {

    /** No code has a text of its own yet, so every code gives the fallback. */
    public static String lookup(int code, String fallback) {
        return fallback;
    }
}
