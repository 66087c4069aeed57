/*
 * Builds JSON bodies for event requests and sends each through ApiClient's event endpoints,
 * returning that endpoint's Observable without subscribing. Every body starts from newBody, which
 * adds the stored account and secret key, and then gets the request's own fields. toBody
 * serialises the body as UTF-8 JSON. Both editEvent overloads share modifyEvent and differ only in
 * whether the trigger is one object or an array.
 */
package com.peldebex.api2;

import com.peldebex.device.DeviceInfo;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件 (app/event/v2) requests. Like SceneServiceImpl, the credentials travel in the JSON body as
 * mobile and token.
 */
class SceneApiImpl extends SceneApi {

    /**
     * 删除事件
     */
    @Override
    public Observable<String> deleteEvent(int eventId) {
        JSONObject event = newBody();
        try {
            event.put("event_id", eventId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ApiClient.getEventEndpoints().deleteEvent(toBody(event));
    }

    /**
     * 通过设备ID查询事件
     */
    @Override
    public Observable<String> queryEventsByDevId(String devId) {
        JSONObject event = newBody();
        try {
            // A null devId removes the key under org.json's put, so the body then carries only the
            // credentials.
            event.put("dev_id", devId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ApiClient.getEventEndpoints().queryEventsByFilter(toBody(event));
    }

    /**
     * 编辑事件: the event and its lists under the keys EventManagerPlugin reads them from.
     */
    @Override
    public Observable<String> editEvent(JSONObject event, JSONArray trigger, JSONArray condition, JSONArray breaker) {
        return modifyEvent(event, trigger, condition, breaker);
    }

    @Override
    public Observable<String> editEvent(JSONObject event, JSONObject trigger, JSONArray condition, JSONArray breaker) {
        return modifyEvent(event, trigger, condition, breaker);
    }

    /**
     * 查询事件
     */
    @Override
    public Observable<String> queryEvents() {
        return ApiClient.getEventEndpoints().queryEvents(toBody(newBody()));
    }

    /**
     * trigger is an Object so that one helper serves both overloads. put stores whichever
     * JSONObject or JSONArray it gets under "trigger". A null list removes its key rather than
     * sending a JSON null.
     */
    private Observable<String> modifyEvent(JSONObject event, Object trigger, JSONArray condition, JSONArray breaker) {
        JSONObject body = newBody();
        try {
            body.put("event", event);
            body.put("trigger", trigger);
            body.put("condition", condition);
            body.put("breaker", breaker);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ApiClient.getEventEndpoints().modifyEvent(toBody(body));
    }

    /**
     * mobile and token are read from DeviceInfo each time a body is built, so each request carries
     * the values stored at that moment.
     */
    private JSONObject newBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("mobile", DeviceInfo.getAppId());
            body.put("token", DeviceInfo.getSecretKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    private RequestBody toBody(JSONObject body) {
        return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), body.toString());
    }
}
