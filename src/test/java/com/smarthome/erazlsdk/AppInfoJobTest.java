/*
 * Calls three erazlsdk methods without arguments and checks the platform string, the app version
 * and the checkForUpdate map, whose data reports version 3.9.1, result 0 and a description equal
 * to the reply's own msg.
 */
package com.smarthome.erazlsdk;

import static org.junit.Assert.assertEquals;

import com.fenvatro.hfqhw.AppHarness;

import org.junit.Test;

import java.util.Map;

public class AppInfoJobTest extends AppHarness {
    @Test
    public void answersPlatformAndAppVersion() {
        assertEquals("Android 15", call("erazlsdk", "getPlatformVersion", null));
        assertEquals("3.9.1", call("erazlsdk", "appVersion", null));
        Map<?, ?> update = (Map<?, ?>) call("erazlsdk", "checkForUpdate", null);
        assertEquals(200, update.get("code"));
        assertEquals(args("version", "3.9.1", "result", 0, "description", update.get("msg")), update.get("data"));
    }
}
