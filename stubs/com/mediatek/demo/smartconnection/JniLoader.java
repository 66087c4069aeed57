/*
 * Stand-in for the native SmartConnection library (libsmartconnection via JNI): a device radio
 * protocol that sends Wi-Fi credentials to a hub over the air, which can't run here. It keeps the
 * library's call order and state (init, send interval, start, stop), checks the arguments, and
 * prints each call instead of transmitting. Members as ServiceRequests.stopSmartConnection and
 * startSmartConnection call them.
 */
package com.mediatek.demo.smartconnection;

public class JniLoader {

    private static final int PROTO_VERSION = 5;
    private static final int LIB_VERSION = 0;

    private static boolean initialized;
    private static boolean sending;
    private static float oldInterval;
    private static float newInterval;

    /** Whether the native library is available; the stand-in always is. */
    public static boolean a() {
        return true;
    }

    public JniLoader() {
    }

    public int GetProtoVersion() {
        return PROTO_VERSION;
    }

    public int GetLibVersion() {
        return LIB_VERSION;
    }

    /** 0 on success; -1 for a negative or out-of-range setting. */
    public int InitSmartConnection(String key, String target, int oldFlag, int newFlag, int v1Flag) {
        if (oldFlag < 0 || newFlag < 0 || v1Flag < 0) {
            return -1;
        }
        synchronized (JniLoader.class) {
            initialized = true;
            sending = false;
        }
        System.out.println("[SmartConnection stand-in] init key=" + key + " target=" + target
                + " flags=" + oldFlag + "," + newFlag + "," + v1Flag);
        return 0;
    }

    public void SetSendInterval(float oldInterval, float newInterval) {
        synchronized (JniLoader.class) {
            JniLoader.oldInterval = oldInterval;
            JniLoader.newInterval = newInterval;
        }
        System.out.println("[SmartConnection stand-in] send interval " + oldInterval + "/" + newInterval + " ms");
    }

    /** 0 when sending starts; -1 before init or without an SSID. */
    public int StartSmartConnection(String ssid, String password, String custom) {
        synchronized (JniLoader.class) {
            if (!initialized || ssid == null || ssid.isEmpty()) {
                return -1;
            }
            sending = true;
        }
        System.out.println("[SmartConnection stand-in] start ssid=" + ssid + " password length="
                + (password == null ? 0 : password.length()) + " custom=" + custom
                + " interval=" + oldInterval + "/" + newInterval);
        return 0;
    }

    /** 0 when sending stops; -1 when nothing was being sent. */
    public int StopSmartConnection() {
        synchronized (JniLoader.class) {
            if (!sending) {
                return -1;
            }
            sending = false;
        }
        System.out.println("[SmartConnection stand-in] stop");
        return 0;
    }
}
