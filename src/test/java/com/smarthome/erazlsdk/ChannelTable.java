package com.smarthome.erazlsdk;

import static org.junit.Assert.assertEquals;

import com.fenvatro.hfqhw.AppHarness;

import org.junit.Before;

import java.util.Map;

/** Logged-in base for the plug-in job tests: walks a table of calls against the cloud stand-in. */
abstract class ChannelTable extends AppHarness {
    static final String ACCOUNT = "13800000000";

    @Before
    public void logInOnce() {
        logIn();
    }

    /** A call (method, arguments), the path it must reach, then field, value pairs the request must carry. */
    static Object[] row(String method, Object arguments, String path, Object... fields) {
        return new Object[]{method, arguments, path, fields};
    }

    void walk(String channel, Object[]... rows) {
        for (Object[] row : rows) {
            String method = (String) row[0];
            Object reply = call(channel, method, row[1]);
            assertEquals(method, "/" + row[2], echo(reply).get("path"));
            assertEquals(method, 100000, ((Map<?, ?>) reply).get("code"));
            Object[] fields = (Object[]) row[3];
            for (int i = 0; i < fields.length; i += 2) {
                assertEquals(method + " " + fields[i], fields[i + 1], sent(reply, (String) fields[i]));
            }
        }
    }
}
