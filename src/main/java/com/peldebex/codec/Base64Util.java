/*
 * Decodes Base64 text with Android's default flags into a String, passing null straight through.
 */
package com.peldebex.codec;

import android.util.Base64;

public class Base64Util {

    public static String decodeBase64(String base64) {
        if (base64 == null) {
            return null;
        }

        return new String(Base64.decode(base64, Base64.DEFAULT));
    }

}
