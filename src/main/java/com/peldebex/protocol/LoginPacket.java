package com.peldebex.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push session's login: request cmd 2 (mobile_registe_req) and reply cmd -126
 * (mobile_registe_resp), each with a UTF-8 JSON body in snake_case keys.
 */
public class LoginPacket extends Packet {

    public String homeId = "";
    public String sessionId = "";
    public String userId = "";
    public String appId = "";
    public String userName = "";
    public int userType = 0;

    /**
     * Frames the login request; the frame is left in raw and returned.
     */
    public byte[] build(String channelId, String clientType, int appVersionCode, String ip, int seq,
                        String appVersion, String deviceTag, int networkType, String username, String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("channel_id", channelId);
            body.put("client_type", clientType);
            body.put("app_version_code", appVersionCode);
            body.put("ip", ip);
            body.put("app_version", appVersion);
            body.put("device_tag", deviceTag);
            body.put("network_type", networkType);
            body.put("username", username);
            body.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return build((byte) 2, seq, body.toString());
    }

    /**
     * Takes a login reply: the header fields, then ret and the session values from its JSON body.
     * A "ret" in the body overrides the header's ret.
     */
    public void copyFrom(Packet packet) {
        cmd = packet.cmd;
        command = packet.command;
        seq = packet.seq;
        payload = packet.payload;
        length = packet.length;
        ret = packet.ret;
        super.content = packet.content;
        if (content == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            ret = (byte) json.optInt("ret", ret);
            homeId = json.optString("home_id", homeId);
            sessionId = json.optString("session_id", sessionId);
            userId = json.optString("user_id", userId);
            appId = json.optString("app_id", appId);
            userName = json.optString("user_name", userName);
            userType = json.optInt("user_type", userType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "LoginPacket";
    }
}
