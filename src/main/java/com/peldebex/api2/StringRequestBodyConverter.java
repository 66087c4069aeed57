/*
 * Turns a String into a request body encoded as UTF-8 and labelled application/json;
 * charset=UTF-8.
 */
package com.peldebex.api2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

public class StringRequestBodyConverter implements Converter<String, RequestBody> {

    private static final MediaType mediaType =
            MediaType.parse("application/json; charset=UTF-8");
    private static final Charset charset = Charset.forName("UTF-8");

    @Override
    public RequestBody convert(String str) throws IOException {
        return toRequestBody(str);
    }

    StringRequestBodyConverter() {
    }

    /**
     * The writer is closed before reading so its buffered characters are flushed into the okio
     * Buffer; readByteString then drains the buffer into the body.
     */
    public RequestBody toRequestBody(String value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), charset);
        writer.write(value);
        writer.close();

        return RequestBody.create(mediaType, buffer.readByteString());
    }
}
