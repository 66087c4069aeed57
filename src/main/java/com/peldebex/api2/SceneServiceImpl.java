/*
 * Builds scene-button requests for ApiClient.getSceneApi2(). Every method except loadSceneButtons
 * serializes a JSONObject into a UTF-8 JSON body. That object holds two credentials, token from
 * DeviceInfo.getSecretKey() and mobile from getAppId(), plus the method's own fields. Each method
 * returns the endpoint's Observable directly and keeps no state.
 */
package com.peldebex.api2;

import android.text.TextUtils;

import com.peldebex.device.DeviceInfo;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneServiceImpl extends SceneService {
    /**
     * Takes no arguments and sends neither credentials nor a body; the endpoint method alone
     * shapes the request.
     */
    @Override
    public Observable<String> loadSceneButtons() {
        return ApiClient.getSceneApi2().getSceneButtonConfig();
    }

    @Override
    public Observable<String> bindScene(String dev_id, String channel, String uc_scene_id, String uc_scene_name) {
        // Links a device channel to a scene button through modifyRelation. A null argument drops
        // its key, because JSONObject.put with a null value removes the mapping.
        JSONObject scene = new JSONObject();
        try {
            scene.put("mobile", DeviceInfo.getAppId());
            scene.put("token", DeviceInfo.getSecretKey());
            scene.put("uc_scene_name", uc_scene_name);
            scene.put("dev_id", dev_id);
            scene.put("channel", channel);
            scene.put("uc_scene_id", uc_scene_id);
        } catch (JSONException e) {
            // A JSONException is only printed, and the body is still sent with the keys put before
            // it.
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody body = RequestBody.create(mediaType,
                scene.toString());

        return ApiClient.getSceneApi2().modifyRelation(body);
    }

    /**
     * Sends the same device and channel keys as bindScene, without the scene fields, to
     * deleteRelation.
     */
    @Override
    public Observable<String> unbindDevice(String dev_id, String channel) {
        JSONObject scene = new JSONObject();
        try {
            scene.put("token", DeviceInfo.getSecretKey());
            scene.put("mobile", DeviceInfo.getAppId());
            scene.put("dev_id", dev_id);
            scene.put("channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody body = RequestBody.create(mediaType,
                scene.toString());

        return ApiClient.getSceneApi2().deleteRelation(body);
    }

    @Override
    public Observable<String> querySceneButton() {
        // The body holds only the two credentials, e.g. {"token":...,"mobile":...}.
        JSONObject scene = new JSONObject();
        try {
            scene.put("token", DeviceInfo.getSecretKey());
            scene.put("mobile", DeviceInfo.getAppId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody body = RequestBody.create(mediaType,
                scene.toString());

        return ApiClient.getSceneApi2().querySceneButton(body);
    }

    @Override
    public Observable<String> queryRelation(String dev_id) {
        JSONObject scene = new JSONObject();
        try {
            scene.put("token", DeviceInfo.getSecretKey());
            scene.put("mobile", DeviceInfo.getAppId());
            // dev_id is left out when it is null or "", so the body then holds only the
            // credentials.
            if(!TextUtils.isEmpty(dev_id)){
                scene.put("dev_id", dev_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody body = RequestBody.create(mediaType,
                scene.toString());

        return ApiClient.getSceneApi2().queryRelation(body);
    }

    /**
     * params must not be null, because the loop reads its keys.
     */
    @Override
    public Observable<String> setSceneButton(Map<String, Object> params) {
        JSONObject scene = new JSONObject();
        try {
            scene.put("token", DeviceInfo.getSecretKey());
            scene.put("mobile", DeviceInfo.getAppId());
            // Caller keys are added after the credentials, so a "token" or "mobile" key in
            // params overwrites them. A null value removes its key.
            for (String key : params.keySet()) {
                scene.put(key, params.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody body = RequestBody.create(mediaType,
                scene.toString());

        return ApiClient.getSceneApi2().setSceneButton(body);
    }
}
