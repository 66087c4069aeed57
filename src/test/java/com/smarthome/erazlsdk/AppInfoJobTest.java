package com.smarthome.erazlsdk;

import static org.junit.Assert.assertEquals;

import com.fenvatro.hfqhw.AppHarness;

import org.junit.Test;

public class AppInfoJobTest extends AppHarness {
    @Test
    public void answersPlatformAndAppVersion() {
        assertEquals("Android 15", call("erazlsdk", "getPlatformVersion", null));
        assertEquals("3.9.1", call("erazlsdk", "appVersion", null));
    }
}
