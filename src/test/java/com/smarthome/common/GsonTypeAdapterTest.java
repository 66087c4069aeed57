/*
 * Parses nested JSON into Map<String, Object> with the Gson from GsonTypeAdapter.buildGson and
 * checks the number types. Whole numbers that fit an int come out as Integer and larger ones as
 * Long, while fractions and exponent forms come out as Double, also inside nested maps and lists.
 */
package com.smarthome.common;

import static org.junit.Assert.assertEquals;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class GsonTypeAdapterTest {
    @Test
    public void numbersComeOutAsTheStandardCodecGivesThem() {
        Map<String, Object> m = GsonTypeAdapter.buildGson().fromJson("{\"int\":7,\"min\":-2147483648,\"long\":2147483648,"
                + "\"double\":2.5,\"exp\":1e2,\"huge\":12345678901234567890,"
                + "\"nested\":{\"list\":[1,-3000000000,0.5,{\"deep\":-3}]}}", new TypeToken<Map<String, Object>>() {
        }.getType());
        assertEquals(7, m.get("int"));
        assertEquals(Integer.MIN_VALUE, m.get("min"));
        assertEquals(2147483648L, m.get("long"));
        assertEquals(2.5, m.get("double"));
        assertEquals(100.0, m.get("exp"));
        // 12345678901234567890 is beyond Long.MAX_VALUE, so it comes out as a double.
        assertEquals(1.2345678901234567E19, m.get("huge"));
        assertEquals(Collections.singletonMap("list", Arrays.asList(1, -3000000000L, 0.5, Collections.singletonMap("deep", -3))),
                m.get("nested"));
    }
}
