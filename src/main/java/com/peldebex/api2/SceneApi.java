/*
 * Declares the abstract facade for event requests: delete, query all or by device, and edit.
 * getInstance lazily creates a SceneApiImpl once, using double-checked locking over a volatile
 * field.
 */
package com.peldebex.api2;

import io.reactivex.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SceneApi {
    private static volatile SceneApi instance = null;

    public static SceneApi getInstance() {
        if (instance == null) {
            synchronized (SceneApi.class) {
                if (instance == null) {
                    instance = new SceneApiImpl();
                }
            }
        }
        return instance;
    }
    public abstract Observable<String> deleteEvent(int eventId);

    public abstract Observable<String> queryEventsByDevId(String devId);
    public abstract Observable<String> editEvent(JSONObject event, JSONArray trigger, JSONArray condition, JSONArray breaker);

    /**
     * This overload differs from the one above only in the trigger type. A bare null trigger is
     * ambiguous between the two and does not compile without a cast.
     */
    public abstract Observable<String> editEvent(JSONObject event, JSONObject trigger, JSONArray condition, JSONArray breaker);

    public abstract Observable<String> queryEvents();


}
