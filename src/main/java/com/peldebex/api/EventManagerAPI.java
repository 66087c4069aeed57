package com.peldebex.api;

import com.peldebex.device2.EventFacade;

import io.reactivex.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件管理
 */
public class EventManagerAPI {
    /**
     * Handed to EventFacade unchanged, so EventFacade decides which method fires.
     */
    public interface EventCallback{
        void onResult(JSONObject result);
        void onError(Throwable t);
    }

    /**
     * 编辑事件
     * @param event
     * @param trigger
     * @param condition
     * @param breaker
     * @return
     */
    public static Observable<String> editEvent(JSONObject event, JSONArray trigger, JSONArray condition, JSONArray breaker) {
        // Returns the Observable unsubscribed; the caller subscribes and disposes. The deprecated
        // callback form takes the trigger as one JSONObject instead of a JSONArray.
        return EventFacade.getInstance().editEvent(event, trigger, condition, breaker);
    }

    /**
     * 编辑事件（废除版本）
     * @param event
     * @param trigger
     * @param condition
     * @param breaker
     * @param callback
     */
    @Deprecated
    public static void editEvent(JSONObject event, JSONObject trigger,
                                           JSONArray condition,
                                           JSONArray breaker,
                                           EventCallback callback){
        EventFacade.getInstance().editEvent(event, trigger, condition, breaker, callback);
    }

    /**
     * 删除事件
     * @param id            事件ID
     * @param callback      回调
     */
    public static void delEventById(int id,    EventCallback callback){
        // Events are deleted by an int ID but looked up by a String device ID in qryEventByDevId.
        EventFacade.getInstance().delEventById(id, callback);
    }

    /**
     * 查询事件
     * @param callback
     */
    public static void qryEvents(EventCallback callback){
        EventFacade.getInstance().qryEvents(callback);
    }

    /**
     * 通过设备ID查询事件
     *
     * @param devId
     * @param callback
     */
    public static void qryEventByDevId(String devId, EventCallback callback){
        EventFacade.getInstance().qryEventByDevId(devId, callback);
    }
}
