/*
 * Builds a parameter map from DeviceInfo, with MOBILE from getAppId, SID from getSecretKey and
 * APP_ID as version-code text, and passes it to the matching ApiClient.getHealthApi() method.
 * queryDeviceUser and queryHealth also take the caller's eventID and add HOME_ID; queryTemperature
 * and queryBloodMeter send neither. None of the four methods sends CID.
 */
package com.peldebex.api2;

import android.text.TextUtils;

import com.peldebex.device.DeviceInfo;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * USER_ID and DEV_ID are optional. queryTemperature and queryBloodMeter always send USER_ID, even when it is
 * null or empty.
 */
class UserQueryImpl extends UserQuery {

    @Override
    public Observable<String> queryDeviceUser(String eventID, String userId, String devId) {
        Map<String, Object> params = new HashMap<String, Object>();
        // eventID is put as given without a check, so a null event stays in the map as a null
        // value.
        params.put("eventID", eventID);
        params.put("HOME_ID", DeviceInfo.getHomeId());//家庭ID
        params.put("MOBILE", DeviceInfo.getAppId());//用户key
        params.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        params.put("SID", DeviceInfo.getSecretKey());
        // TextUtils.isEmpty treats null and "" alike, so either one leaves USER_ID out; DEV_ID
        // below follows the same rule.
        if (!TextUtils.isEmpty(userId)) {
            params.put("USER_ID", userId);
        }
        if (!TextUtils.isEmpty(devId)) {
            params.put("DEV_ID", devId);
        }
        // queryUserBind receives the same map as queryHealth would, plus DEV_ID when it is given.
        return ApiClient.getHealthApi().queryUserBind(params);
    }

    @Override
    public Observable<String> queryHealth(String eventID, String userId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("eventID", eventID);
        params.put("HOME_ID", DeviceInfo.getHomeId());//家庭ID
        params.put("MOBILE", DeviceInfo.getAppId());//用户key
        params.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        params.put("SID", DeviceInfo.getSecretKey());
        if (!TextUtils.isEmpty(userId)) {
            params.put("USER_ID", userId);
        }
        return ApiClient.getHealthApi().queryHealth(params);
    }

    @Override
    public Observable<String> queryTemperature(String userId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("MOBILE", DeviceInfo.getAppId());//用户key
        params.put("SID", DeviceInfo.getSecretKey());
        params.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        params.put("USER_ID", userId);
        return ApiClient.getHealthApi().queryTemperature(params);
    }

    @Override
    public Observable<String> queryBloodMeter(String userId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("MOBILE", DeviceInfo.getAppId());//用户key
        params.put("SID", DeviceInfo.getSecretKey());
        params.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        params.put("USER_ID", userId);
        return ApiClient.getHealthApi().queryBloodMeter(params);
    }
}
