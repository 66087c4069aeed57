package com.smarthome.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberStrategy;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * The Gson shared by the plug-ins to turn SDK replies into maps for the Flutter codec. Numbers read
 * into Object (map values and list items at any depth) come out as the standard codec would give
 * them: whole numbers as Integer (Long past 32 bits), fractions as Double.
 */
public class GsonTypeAdapter {

    private static final ToNumberStrategy NUMBER_STRATEGY = new ToNumberStrategy() {
        @Override
        public Number readNumber(JsonReader in) throws IOException {
            String text = in.nextString();
            if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                try {
                    long value = Long.parseLong(text);
                    if (value == (int) value) {
                        return (int) value;
                    }
                    return value;
                } catch (NumberFormatException e) {
                    // past 64 bits: read as a double below
                }
            }
            return Double.parseDouble(text);
        }
    };

    public static Gson buildGson() {
        return new GsonBuilder()
                .setObjectToNumberStrategy(NUMBER_STRATEGY)
                .create();
    }
}
