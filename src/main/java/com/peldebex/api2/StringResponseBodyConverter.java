/*
 * Reads a whole response body into a String, closing the body in finally so the connection is
 * released even when reading throws.
 */
package com.peldebex.api2;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class StringResponseBodyConverter implements Converter<ResponseBody, String> {

    @Override
    public String convert(ResponseBody body) throws IOException {
        return readBody(body);
    }

    public String readBody(ResponseBody body) throws IOException {
        try {
            return body.string();
        } finally {
            body.close();
        }
    }
}
