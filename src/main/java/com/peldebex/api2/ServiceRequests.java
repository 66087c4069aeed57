/*
 * Builds and sends the app's device, scene, room, variable, smart-lock and IR requests, each
 * returned as an Observable<String> from the matching ApiClient.getDeviceApi() call. Requests take
 * one of two shapes. Form bodies start from newFormBuilder, which puts the stored mobile and token
 * first. JSON bodies are assembled in a JSONObject that writes mobile and token itself and are
 * posted with a JSON media type. All identity and home values are read from AppConfig at call
 * time, so a request picks up whatever login is stored when the method runs, not when the
 * subscriber subscribes. startSmartConnection and stopSmartConnection drive the native JniLoader
 * instead of HTTP.
 */
package com.peldebex.api2;

import android.text.TextUtils;

import com.peldebex.common.config.AppConfig;
import com.mediatek.demo.smartconnection.JniLoader;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRequests extends DeviceApi2 {

    /**
     * JSON media type shared by several JSON bodies; other methods parse the same type inline with
     * a lowercase charset name, which names the same encoding because charset names are
     * case-insensitive.
     */
    static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Observable<String> authenticate(String username, String password, String packetName, String token) {
        // newFormBuilder adds the stored mobile and token when a mobile is already stored, so the
        // form then carries two mobile fields: the stored one first, then username.
        FormBody body = newFormBuilder()
                .add("mobile", username)
                .add("password", password)
                .add("channel_id", AppConfig.getChannelId())
                .add("model", AppConfig.getModel())
                .add("packet_name", packetName)
                .add("android_device_token", token)
                .add("platform", "android")
                .add("PELDEBEX_SDK_VERSION_NAME", String.format("v%s", "1.5.3"))
                .add("PELDEBEX_SDK_VERSION_CODE", String.valueOf(20210223))
                .build();
        return ApiClient.getDeviceApi().authenticate(body);
    }

    @Override
    public Observable<String> modifyTvChannelScene(String sceneId, String sceneName, String uniqueKey, JSONArray jsonArray) {
        JSONObject formBody = new JSONObject();
        try {
            String devId = "";
            String subId = "";
            // A key such as "12:3" gives dev_id "12" and sub_id "3", and a key without a colon
            // gives dev_id equal to the key and an empty sub_id. Unlike modifyVoiceKeyScene, both
            // ids stay strings here.
            if (uniqueKey.indexOf(":") != -1) {
                String[] strings = uniqueKey.split(":");
                devId = strings[0];
                subId = strings[1];
            } else {
                devId = uniqueKey;
            }
            formBody.put("mobile", AppConfig.getMobile());
            formBody.put("token", AppConfig.getToken());
            formBody.put("dev_id", devId);
            formBody.put("sub_id", subId);
            // The array goes in as a nested JSON array, not as serialized text.
            formBody.put("scene_script", jsonArray);
            // sceneId is sent as scene_id unconditionally, even when empty.
            formBody.put("scene_id", sceneId);
            formBody.put("scene_name", sceneName);
            formBody.put("scene_type", "10");
            formBody.put("scene_logo", "-1");
            formBody.put("exec_mode", 1);
            formBody.put("is_default", 0);
            formBody.put("notify_url", "");
            formBody.put("voice_opt", sceneName);
            formBody.put("reverse", 0);
        } catch (Exception e) {
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), formBody.toString());
        // Posts to the same modifyScene endpoint as modifyScene below; this variant fixes
        // scene_type to 10, adds the device ids and uses the scene name as voice_opt.
        return ApiClient.getDeviceApi().modifyScene(body);
    }

    @Override
    public Observable<String> modifyScene(String sceneId, String sceneName, String sceneType, String sceneLogo, JSONArray jsonArray, int isDefault) {
        JSONObject formBody = new JSONObject();
        try {
            formBody.put("mobile", AppConfig.getMobile());
            formBody.put("token", AppConfig.getToken());
            formBody.put("scene_name", sceneName);
            formBody.put("scene_type", sceneType);
            formBody.put("scene_logo", sceneLogo);
            formBody.put("exec_mode", 1);
            formBody.put("is_default", 0);
            formBody.put("notify_url", "");
            formBody.put("scene_script", jsonArray);
            formBody.put("reverse", isDefault);
            // A null or empty sceneId leaves scene_id out of the body.
            if (!TextUtils.isEmpty(sceneId)) {
                formBody.put("scene_id", sceneId);
            }
        } catch (Exception e) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), formBody.toString());
        // Shares the endpoint with modifyTvChannelScene, but here the caller supplies scene_type
        // and scene_logo and no device ids are sent.
        return ApiClient.getDeviceApi().modifyScene(body);
    }

    @Override
    public Observable<String> modifyVoiceKeyScene(String sceneName, String deviceId, String numberKey, String sceneType, String cmd, int protocolVersion) {
        JSONObject body = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            JSONArray scriptArray = new JSONArray();
            JSONObject script = new JSONObject();
            String deviceId1 = deviceId;
            String subId = "";
            // deviceId must have the form "dev:sub" with numeric parts, because both parts go
            // through Integer.parseInt below. "12:3" gives dev_id 12 and sub_id 3. Any text after
            // a second colon is ignored. Any other deviceId fails the request before it is sent.
            if (deviceId1.indexOf(":") != -1) {
                String[] strings = deviceId1.split(":");
                deviceId1 = strings[0];
                subId = strings[1];
            }
            script.put("protocol_version", protocolVersion);
            script.put("dev_id", Integer.parseInt(deviceId1));
            script.put("sub_id", Integer.parseInt(subId));
            script.put("cmd_type", "ir433");
            script.put("cmd", cmd);
            script.put("key", numberKey);
            scriptArray.put(script);
            JSONObject body1 = new JSONObject();
            body1.put("dev_type", sceneType);
            body1.put("dev_id", Integer.parseInt(deviceId1));
            body1.put("sub_id", Integer.parseInt(subId));
            body1.put("addr", "00:00:00:00:00");
            body1.put("product_code", 0);
            body1.put("cmd_type", "protocol_version");
            body1.put("cmd", "1");
            // cmd_content holds the script array serialized to a string, so the server receives
            // JSON text inside a string field rather than a nested array.
            body1.put("cmd_content", scriptArray.toString());
            body1.put("index", 200);
            body1.put("ckey", 0);
            jsonArray.put(body1);

            // The same numeric dev_id and sub_id appear at three levels: the inner script entry,
            // the scene_script element and the top-level body.
            body.put("dev_id", Integer.parseInt(deviceId1));
            body.put("sub_id", Integer.parseInt(subId));
            body.put("scene_script", jsonArray);
            body.put("mobile", AppConfig.getMobile());
            body.put("token", AppConfig.getToken());
            body.put("scene_name", sceneName);
            // Scene type 11 here, against 10 for the channel scenes built by modifyTvChannelScene.
            body.put("scene_type", "11");
            body.put("scene_logo", "-1");
            body.put("exec_mode", 1);
            body.put("is_default", 0);
            body.put("notify_url", "");
            body.put("reverse", 0);
            body.put("voice_opt", sceneName);
            body.put("cmd_type", "ir433");
            body.put("cmd", numberKey);
        } catch (Exception e) {
            // A parse or JSON failure comes back as an error Observable, so subscribers get it
            // through onError and nothing is posted.
            return Observable.error(e);
        }
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
        return ApiClient.getDeviceApi().modifyScene(body2);
    }

    @Override
    public Observable<String> queryHomeDevices() {
        // The body holds only mobile and token, or nothing at all when no mobile is stored.
        return ApiClient.getDeviceApi().queryHomeDevices(newFormBuilder().build());
    }

    @Override
    public Observable<String> deleteDevice(String name) {
        JSONObject formBody = new JSONObject();
        try {
            formBody.put("mobile", AppConfig.getMobile());
            formBody.put("token", AppConfig.getToken());
            // The name argument is sent as the dev_id value.
            formBody.put("dev_id", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, formBody.toString());
        return ApiClient.getDeviceApi().deleteDevice(body);
    }

    @Override
    public Observable<String> sendWiseCommand(String deviceId, String cmd) {
        JSONObject formBody = new JSONObject();
        try {
            formBody.put("mobile", AppConfig.getMobile());
            formBody.put("token", AppConfig.getToken());
            formBody.put("wise_dev_id", deviceId);
            // cmd is sent as a plain string, whereas sendCommand parses its cmd into a nested JSON
            // object.
            formBody.put("send_cmd", cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, formBody.toString());
        return ApiClient.getDeviceApi().sendWiseCommand(body);
    }

    @Override
    public Observable<String> sendCommand(String name, String cmd) {
        JSONObject formBody = new JSONObject();
        try {
            formBody.put("mobile", AppConfig.getMobile());
            formBody.put("token", AppConfig.getToken());
            formBody.put("dev_id", name);
            // cmd must be the text of a JSON object. Any other text makes the constructor
            // throw, and the request fails without being sent.
            formBody.put("send_cmd", new JSONObject(cmd));
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning an error Observable means the subscriber sees the parse failure in
            // onError, not as a thrown exception.
            return Observable.error(e);
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), formBody.toString());
        return ApiClient.getDeviceApi().sendCommand(body);
    }

    @Override
    public Observable<String> sendVoice(String name) {
        JSONObject formBody = new JSONObject();
        try {
            JSONObject voiceCmd = new JSONObject();
            JSONObject parm = new JSONObject();
            JSONObject dev = new JSONObject();
            // The result has the shape
            // {"token","mobile","voice_cmd":{"original":name},"parm":{"dev":{"async_mode":0}}}.
            voiceCmd.put("original", name);
            dev.put("async_mode", 0);
            parm.put("dev", dev);
            formBody.put("token", AppConfig.getToken());
            formBody.put("mobile", AppConfig.getMobile());
            formBody.put("voice_cmd", voiceCmd);
            formBody.put("parm", parm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, formBody.toString());
        return ApiClient.getDeviceApi().sendVoice(body);
    }

    @Override
    public Observable<String> addDeviceConfig(String deviceId, String deviceName, String deviceLocate) {
        // All three fields are always added here, while bindForward leaves out the name and
        // location when they are empty.
        FormBody body = newFormBuilder()
                .add("chip_id", deviceId)
                .add("dev_name", deviceName)
                .add("dev_locate", deviceLocate)
                .build();
        return ApiClient.getDeviceApi().addDeviceConfig(body);
    }

    @Override
    public Observable<String> bindForward(String deviceId, String name, String devName, String deviceLocate) {
        JSONObject formBody = new JSONObject();
        try {
            formBody.put("mobile", AppConfig.getMobile());
            formBody.put("token", AppConfig.getToken());
            formBody.put("chip_id", deviceId);
            formBody.put("product_code", name);
            // A null or empty name or location leaves that key out of the body entirely.
            if (!TextUtils.isEmpty(devName)) {
                formBody.put("dev_name", devName);
            }
            if (!TextUtils.isEmpty(deviceLocate)) {
                formBody.put("dev_locate", deviceLocate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), formBody.toString());
        return ApiClient.getDeviceApi().bindForward(body);
    }

    @Override
    public Observable<String> querySceneList(Map<String, Object> params) {
        FormBody.Builder builder = newFormBuilder();
        if (params != null) {
            // Each value is sent as its String.valueOf text, so a null value becomes the text
            // "null"; field order follows the map's own iteration order.
            for (String key : params.keySet()) {
                builder.add(key, String.valueOf(params.get(key)));
            }
        }
        return ApiClient.getDeviceApi().querySceneList(builder.build());
    }

    @Override
    public Observable<String> executeScene(int deviceId) {
        // The int passed as deviceId is sent as its decimal text under scene_id; for example, 42
        // becomes "42".
        FormBody body = newFormBuilder()
                .add("scene_id", String.valueOf(deviceId))
                .build();
        return ApiClient.getDeviceApi().executeScene(body);
    }

    @Override
    public Observable<String> deleteScene(int deviceId) {
        JSONObject formBody = new JSONObject();
        try {
            formBody.put("mobile", AppConfig.getMobile());
            formBody.put("token", AppConfig.getToken());
            // scene_id is sent as a string here, matching the form field in executeScene.
            formBody.put("scene_id", String.valueOf(deviceId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, formBody.toString());
        return ApiClient.getDeviceApi().deleteScene(body);
    }

    @Override
    public Observable<String> deleteSmartLockUser(String devId, int userId) {
        try {
            // The body is built and the call made inside one try, so the Observable is only
            // returned once every put has succeeded.
            JSONObject formBody1 = new JSONObject();
            formBody1.put("token", AppConfig.getToken());
            formBody1.put("mobile", AppConfig.getMobile());
            formBody1.put("dev_id", devId);
            formBody1.put("id", userId);
            RequestBody body = RequestBody.create(JSON_TYPE, formBody1.toString());
            return ApiClient.getDeviceApi().deleteSmartLockUser(body);
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, at call time, to whoever called this method,
            // instead of being delivered through an error Observable.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Observable<String> modifyDevice(Map<String, Object> parms) {
        FormBody.Builder builder = newFormBuilder();
        // A null or empty map sends only the identity fields from newFormBuilder.
        if (parms != null && parms.size() > 0) {
            for (String key : parms.keySet()) {
                builder.add(key, String.valueOf(parms.get(key)));
            }
        }
        return ApiClient.getDeviceApi().modifyDevice(builder.build());
    }

    @Override
    public Observable<String> querySmartLockRecord(String devId) {
        FormBody.Builder builder = newFormBuilder()
                .add("dev_id", devId);
        return ApiClient.getDeviceApi().querySmartLockRecord(builder.build());
    }

    @Override
    public Observable<String> querySmartLockRecordByType(String devId, int type) {
        // Same endpoint as querySmartLockRecord, with an extra type field carrying the int's
        // decimal text.
        FormBody.Builder builder = newFormBuilder()
                .add("dev_id", devId)
                .add("type", String.valueOf(type));
        return ApiClient.getDeviceApi().querySmartLockRecord(builder.build());
    }

    @Override
    public Observable<String> querySmartLockUser(Map<String, Object> params) {
        FormBody.Builder builder = newFormBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                builder.add(key, String.valueOf(params.get(key)));
            }
        }
        return ApiClient.getDeviceApi().querySmartLockUser(builder.build());
    }

    @Override
    public Observable<String> addSmartLockUser(Map<String, Object> params) {
        FormBody.Builder builder = newFormBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                builder.add(key, String.valueOf(params.get(key)));
            }
        }
        return ApiClient.getDeviceApi().addSmartLockUser(builder.build());
    }

    @Override
    public Observable<String> setHomeVariable(String key, String value) {
        FormBody.Builder builder = newFormBuilder()
                .add("key", key)
                .add("value", value);
        return ApiClient.getDeviceApi().setHomeVariable(builder.build());
    }

    @Override
    public Observable<String> deleteHomeVariable(String name) {
        FormBody.Builder builder = newFormBuilder()
                .add("key", name);
        // This sends the key to the delete endpoint. queryHomeVariable is the one that queries.
        return ApiClient.getDeviceApi().deleteHomeVariable(builder.build());
    }

    @Override
    public Observable<String> queryHomeVariable(String name) {
        FormBody.Builder builder = newFormBuilder()
                .add("key", name);
        return ApiClient.getDeviceApi().queryHomeVariable(builder.build());
    }

    @Override
    public Observable<String> deleteDeviceVariable(String devId, String key) {
        FormBody.Builder builder = newFormBuilder()
                .add("dev_id", devId)
                .add("key", key);
        return ApiClient.getDeviceApi().deleteDeviceVariable(builder.build());
    }

    @Override
    public Observable<String> setDeviceVariable(String devId, String key, String value) {
        JSONObject formBody = new JSONObject();
        try {
            formBody.put("token", AppConfig.getToken());
            formBody.put("mobile", AppConfig.getMobile());
            formBody.put("dev_id", devId);
            formBody.put("key", key);
            formBody.put("value", value);
            // expire is always 0 for variables set through this method.
            formBody.put("expire", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, formBody.toString());
        return ApiClient.getDeviceApi().setDeviceVariable(body);
    }

    @Override
    public Observable<String> queryDeviceVariable(String devId, String key) {
        FormBody.Builder builder = newFormBuilder()
                .add("dev_id", devId)
                .add("key", key);
        return ApiClient.getDeviceApi().queryDeviceVariable(builder.build());
    }

    @Override
    public Observable<String> deleteRoom(int id) {
        FormBody.Builder builder = newFormBuilder()
                .add("room_id", String.valueOf(id));
        return ApiClient.getDeviceApi().deleteRoom(builder.build());
    }

    @Override
    public Observable<String> queryRooms() {
        FormBody.Builder builder = newFormBuilder();
        return ApiClient.getDeviceApi().queryRooms(builder.build());
    }

    @Override
    public Observable<String> addRoom(String roomName) {
        FormBody.Builder builder = newFormBuilder()
                .add("room_name", roomName);
        return ApiClient.getDeviceApi().addRoom(builder.build());
    }

    @Override
    public Observable<String> getServerAddress(String baseUrl) {
        return ApiClient.getDeviceApi().getServerAddress();
    }

    @Override
    public Observable<String> deleteSceneAction(int sceneId, int actionId) {
        FormBody.Builder builder = newFormBuilder()
                .add("scene_id", String.valueOf(sceneId))
                .add("action_id", String.valueOf(actionId));
        return ApiClient.getDeviceApi().deleteSceneAction(builder.build());
    }

    @Override
    public Observable<String> addSceneAction(int sceneId, JSONArray actions) {
        FormBody.Builder builder = newFormBuilder()
                .add("scene_id", String.valueOf(sceneId))
                .add("actions", String.valueOf(actions));
        return ApiClient.getDeviceApi().addSceneAction(builder.build());
    }

    private FormBody.Builder newFormBuilder() {
        // Identity fields are added only when a mobile is stored, and the token is then added next
        // to it even if it is null. getMobile is read twice, once for the check and once for the
        // value.
        return AppConfig.getMobile() == null ? new FormBody.Builder() : new FormBody.Builder()
                .add("mobile", AppConfig.getMobile())
                .add("token", AppConfig.getToken());
    }

    @Override
    public Observable<String> querySubDevice(Map<String, Object> parms) {
        FormBody.Builder builder = newFormBuilder();
        if (parms != null && parms.size() > 0) {
            for (String key : parms.keySet()) {
                builder.add(key, String.valueOf(parms.get(key)));
            }
        }
        return ApiClient.getDeviceApi().querySubDevice(builder.build());
    }

    @Override
    public Observable<String> deleteSubDevice(int devId) {
        FormBody.Builder builder = newFormBuilder()
                .add("id", String.valueOf(devId));
        return ApiClient.getDeviceApi().deleteSubDevice(builder.build());
    }

    @Override
    public Observable<String> modifySubDevice(Map<String, Object> params) {
        FormBody.Builder builder = newFormBuilder();
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                builder.add(key, String.valueOf(params.get(key)));
            }
        }
        return ApiClient.getDeviceApi().modifySubDevice(builder.build());
    }

    @Override
    public Observable<String> deleteIr433Device(int id) {
        FormBody.Builder builder = newFormBuilder()
                .add("id", String.valueOf(id));
        return ApiClient.getDeviceApi().deleteIr433Device(builder.build());
    }

    @Override
    public Observable<String> queryIr433Device(Map<String, Object> params) {
        FormBody.Builder builder = newFormBuilder()
                .add("home_id", AppConfig.getHomeId());
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                builder.add(key, String.valueOf(params.get(key)));
            }
        }
        return ApiClient.getDeviceApi().queryIr433Device(builder.build());
    }

    @Override
    public Observable<String> learnBinThen(int devId, int subDevId, int modelCode, int ir433Version) {
        JSONObject formBody = new JSONObject();
        try {
            formBody.put("mobile", AppConfig.getMobile());
            formBody.put("token", AppConfig.getToken());
            formBody.put("dev_id", devId);
            formBody.put("sub_id", subDevId);
            formBody.put("type", modelCode);
            formBody.put("protocol_version", ir433Version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // FormBody.create is the static create inherited from RequestBody, so this is a JSON body
        // with the JSON media type, not a form.
        RequestBody body = FormBody.create(MediaType.parse("application/json; charset=utf-8"), formBody.toString());
        return ApiClient.getDeviceApi().learnBinThen(body);
    }

    @Override
    public Observable<String> learnDoorLock(int devId, int subDevId, int modelCode, int ir433Version) {
        JSONObject formBody = new JSONObject();
        try {
            formBody.put("mobile", AppConfig.getMobile());
            formBody.put("token", AppConfig.getToken());
            formBody.put("dev_id", devId);
            formBody.put("sub_id", subDevId);
            formBody.put("type", modelCode);
            formBody.put("protocol_version", ir433Version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = FormBody.create(MediaType.parse("application/json; charset=utf-8"), formBody.toString());
        // Same body as learnBinThen; only the endpoint differs.
        return ApiClient.getDeviceApi().learnDoorLock(body);
    }

    @Override
    public Observable<String> learnIrCode(int devId, int subDevId, String cmd, int modelCode, int ir433Version) {
        JSONObject formBody = new JSONObject();
        try {
            formBody.put("mobile", AppConfig.getMobile());
            formBody.put("token", AppConfig.getToken());
            formBody.put("dev_id", devId);
            formBody.put("sub_id", subDevId);
            formBody.put("send_number", ir433Version);
            formBody.put("key", cmd);
            formBody.put("type", modelCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = FormBody.create(MediaType.parse("application/json; charset=utf-8"), formBody.toString());
        return ApiClient.getDeviceApi().learnIrCode(body);
    }

    @Override
    public Observable<String> codeLibTestV1(String gatewayId, String remoteId, String setIndex) {
        // This call and codeLibTestV2 both hit testIrCodeLib. This one sends file and cmd, and
        // codeLibTestV2 sends remote_id.
        FormBody.Builder builder = newFormBuilder()
                .add("dev_id", gatewayId)
                .add("file", remoteId)
                .add("cmd", setIndex);
        return ApiClient.getDeviceApi().testIrCodeLib(builder.build());
    }

    @Override
    public Observable<String> codeLibTestV2(String gatewayId, String remoteId) {
        FormBody.Builder builder = newFormBuilder()
                .add("dev_id", gatewayId)
                .add("remote_id", remoteId);
        return ApiClient.getDeviceApi().testIrCodeLib(builder.build());
    }

    @Override
    public Observable<String> queryAcFunctions(String remoteId) {
        FormBody.Builder builder = newFormBuilder()
                .add("remote_id", remoteId);
        return ApiClient.getDeviceApi().queryAcFunctions(builder.build());
    }

    @Override
    public Observable<String> queryIrBrands(Map<String, Object> params) {
        FormBody.Builder builder = newFormBuilder();
        if (params != null && params.size() > 0) {
            for (String k : params.keySet()) {
                builder.add(k, String.valueOf(params.get(k)));
            }
        }
        return ApiClient.getDeviceApi().queryIrBrands(builder.build());
    }

    @Override
    public Observable<String> queryIrDeviceTypes() {
        FormBody.Builder builder = newFormBuilder();
        return ApiClient.getDeviceApi().queryIrDeviceTypes(builder.build());
    }

    @Override
    public Observable<String> queryIrRemotes(Map<String, Object> params) {
        FormBody.Builder builder = newFormBuilder();
        if (params != null && params.size() > 0) {
            for (String k : params.keySet()) {
                builder.add(k, String.valueOf(params.get(k)));
            }
        }
        return ApiClient.getDeviceApi().queryIrRemotes(builder.build());
    }

    @Override
    public Observable<String> configHostDevice(String ssid, String password, String cmd) {
        // The fields go out in a different order from the parameters: cmd first, then ssid and
        // password.
        FormBody.Builder builder = newFormBuilder()
                .add("cmd", cmd)
                .add("ssid", ssid)
                .add("password", password);
        return ApiClient.getDeviceApi().getHostConfig(builder.build());
    }

    @Override
    public void stopSmartConnection() {
        // The native stop is called only when JniLoader.a() returns true; otherwise the method
        // does nothing.
        if (JniLoader.a()) {
            new JniLoader().StopSmartConnection();
        }
    }

    @Override
    public Observable<String> startSmartConnection(String ssid, String password) {
        // Cold Observable: every subscription runs the native setup again, synchronously on the
        // subscribing thread. The empty disposable means disposing does not interrupt that work.
        return new Observable<String>() {
            @Override
            protected void subscribeActual(Observer<? super String> observer) {
                observer.onSubscribe(Disposables.empty());
                boolean flag = JniLoader.a();
                JSONObject jsonObject = new JSONObject();
                String version = null;
                int status = -1;
                if (flag) {
                    JniLoader jniLoader = new JniLoader();
                    // The version joins the two native numbers; for example, protocol 5 and
                    // library 3 give "V5.3".
                    version = "V" + jniLoader.GetProtoVersion() + "." + jniLoader.GetLibVersion();
                    status = jniLoader.InitSmartConnection("", null, 0, 1, 1);
                    // The start call runs only after init returns 0, so the reported code is
                    // either init's nonzero status or the start call's status.
                    if (status == 0) {
                        jniLoader.SetSendInterval(0.0f, 0.0f);
                        // The third argument joins the stored mobile and token with a comma, as
                        // "m,t"; a null value becomes the text "null".
                        status = jniLoader.StartSmartConnection(ssid, password, String.format("%s,%s", AppConfig.getMobile(), AppConfig.getToken()));
                    }
                }
                try {
                    jsonObject.put("code", status);
                    // When the JniLoader.a() check fails, code stays -1 and version stays null,
                    // and putting null removes the key, so the emitted JSON has no version field.
                    jsonObject.put("version", version);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Exactly one value is emitted and then completion; this path never calls onError.
                observer.onNext(jsonObject.toString());
                observer.onComplete();
            }
        };
    }

    @Override
    public Observable<String> modifyMultiSwitch(String devId, int devChannel, Map<String, Object> params) {
        JSONObject formBody = new JSONObject();
        try {
            formBody.put("token", AppConfig.getToken());
            formBody.put("mobile", AppConfig.getMobile());
            formBody.put("dev_id", devId);
            formBody.put("dev_channel", devChannel);

            // Caller params are put after the fixed fields, so a params key such as dev_id
            // replaces the value set above, and a null value removes that key.
            if (params != null && !params.isEmpty()) {
                for (String k : params.keySet()) {
                    formBody.put(k, params.get(k));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, formBody.toString());
        return ApiClient.getDeviceApi().modifyMultiSwitch(body);
    }

    @Override
    public Observable<String> confirmDevice(String devIndex, String deviceName, String deviceLocate) {

        // This request carries the identity and chip id in headers instead of the body; the body
        // holds only the name and location.
        Map<String, String> headers = new HashMap<>();
        headers.put("MOBILE", AppConfig.getMobile());
        headers.put("APP_ID", String.valueOf(AppConfig.getAppId()));
        headers.put("SID", AppConfig.getToken());
        headers.put("CHIP_ID", devIndex);
        JSONObject formBody = new JSONObject();
        try {
            formBody.put("dev_locate", deviceLocate);
            formBody.put("dev_name", deviceName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, formBody.toString());
        return ApiClient.getDeviceApi().confirmNewDevice(headers, body);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)" so the compiler
        // treats the call as ending the method.
        throw (T) thrown;
    }
}
