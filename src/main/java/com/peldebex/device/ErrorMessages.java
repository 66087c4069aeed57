package com.peldebex.device;

/**
 * Texts for the push session's login error codes (the ret of a login reply).
 */
public class ErrorMessages {

    /**
     * No code has its own text yet, so every code gives the fallback with the code appended,
     * e.g. "登录异常(3)".
     */
    public static String lookup(int code, String fallback) {
        return fallback + "(" + code + ")";
    }
}
