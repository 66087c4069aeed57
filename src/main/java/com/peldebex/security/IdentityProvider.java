package com.peldebex.security;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stable device ids for DeviceInfo.loadChannelId. A null or empty result lets the caller fall back.
 */
public class IdentityProvider {

    /** The Android id of this device (and signing key), or null if there is none. */
    public static String loadId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A name-based UUID from the build properties, the same on every run of this device. */
    public static String loadFallbackId() {
        String build = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(build.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
