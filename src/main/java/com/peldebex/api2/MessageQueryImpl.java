/*
 * Sends a message query through ApiClient.getMessageApi().queryMessages, using MOBILE, HOME_ID,
 * APP_ID, SID and CID read from DeviceInfo on each call.
 */
package com.peldebex.api2;

import com.peldebex.device.DeviceInfo;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息查询
 */
public class MessageQueryImpl extends MessageQuery {
    @Override
    public Observable<String> queryMessage(String msgTime) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("MOBILE", DeviceInfo.getAppId());//用户key
        params.put("HOME_ID", DeviceInfo.getHomeId());//家庭ID
        params.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        params.put("SID", DeviceInfo.getSecretKey());
        params.put("CID", DeviceInfo.loadChannelId());
        // A null time and "" produce the same request, since MSG_TIME is only added for a
        // non-empty value.
        if(msgTime != null && !msgTime.isEmpty()){
            params.put("MSG_TIME", msgTime);
        }
        return ApiClient.getMessageApi().queryMessages(params);
    }
}
