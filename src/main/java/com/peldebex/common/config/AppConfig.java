package com.peldebex.common.config;

import com.peldebex.device.DeviceInfo;

/**
 * The credentials and ids that requests carry, read from where the SDK stores them (the same
 * values MessageQueryImpl and UserQueryImpl send as MOBILE, SID, HOME_ID, APP_ID and CID).
 */
public class AppConfig {

    /** The account, stored at login. */
    public static String getMobile() {
        return DeviceInfo.getAppId();
    }

    /** The session token from app/auth, stored at login. */
    public static String getToken() {
        return DeviceInfo.getSecretKey();
    }

    /** The home id from the push session's login reply. */
    public static String getHomeId() {
        return DeviceInfo.getHomeId();
    }

    public static int getAppId() {
        return DeviceInfo.getAppVersionCode();
    }

    public static String getChannelId() {
        return DeviceInfo.loadChannelId();
    }

    public static String getModel() {
        return DeviceInfo.buildDeviceTag();
    }
}
