/*
 * Singleton facade for scene requests, forwarding each to ServiceRequests and returning the
 * Observable unsubscribed. The four list loaders all go through requestScenes and differ only in
 * the filter map they pass.
 */
package com.peldebex.device2;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class SceneFacade {
    private static volatile SceneFacade instance;

    public static SceneFacade getInstance() {
        if (instance == null) {
            synchronized (SceneFacade.class) {
                if (instance == null) {
                    instance = new SceneFacade();
                }
            }
        }
        return instance;
    }

    public Observable<String> editTvChannel(String sceneId, String name, String devId, JSONArray scripts) {
        return com.peldebex.api2.ServiceRequests.getInstance().modifyTvChannelScene(sceneId, name, devId, scripts);
    }

    /**
     * protocolVersion is the only int parameter; the others go to modifyVoiceKeyScene as strings.
     */
    public Observable<String> editVoiceForKey(String name, String devId, String key, String devType, String cmd, int protocolVersion) {
        return com.peldebex.api2.ServiceRequests.getInstance().modifyVoiceKeyScene(name, devId, key, devType, cmd, protocolVersion);
    }

    /**
     * A null filter is passed on as is, leaving querySceneList to decide what an unfiltered query
     * means.
     */
    public Observable<String> loadScenes() {
        return requestScenes(null);
    }

    /**
     * The caller's map is passed through without copying.
     */
    public Observable<String> loadScenesByFilter(Map<String, Object> filter) {
        return requestScenes(filter);
    }

    /**
     * Example: loadScenesByType("x") sends the filter {scene_type=x}.
     */
    public Observable<String> loadScenesByType(String sceneType) {
        Map<String, Object> filter = new HashMap<>();
        filter.put("scene_type", sceneType);
        return requestScenes(filter);
    }

    /**
     * The id is boxed to an Integer in the map, e.g. 7 gives {scene_id=7}, whereas editSceneById
     * takes its scene id as a String.
     */
    public Observable<String> loadSceneById(int sceneId) {
        Map<String, Object> filter = new HashMap<>();
        filter.put("scene_id", sceneId);
        return requestScenes(filter);
    }

    public Observable<String> execScene(int sceneId) {
        return com.peldebex.api2.ServiceRequests.getInstance().executeScene(sceneId);
    }

    public Observable<String> delSceneById(int sceneId) {
        return com.peldebex.api2.ServiceRequests.getInstance().deleteScene(sceneId);
    }

    private Observable<String> requestScenes(Map<String, Object> filter) {
        return com.peldebex.api2.ServiceRequests.getInstance().querySceneList(filter);
    }

    public Observable<String> delSceneAction(int sceneId, int actionId) {
        return com.peldebex.api2.ServiceRequests.getInstance().deleteSceneAction(sceneId, actionId);
    }

    /**
     * Calls ServiceRequests.addSceneAction with the action array.
     */
    public Observable<String> editSceneAction(int sceneId, JSONArray actions) {
        return com.peldebex.api2.ServiceRequests.getInstance().addSceneAction(sceneId, actions);
    }

    /**
     * reverse is forwarded as an int alongside the scripts array.
     */
    public Observable<String> editSceneById(String sceneId, String sceneName, String sceneType, String sceneLogo, JSONArray scripts, int reverse) {
        return com.peldebex.api2.ServiceRequests.getInstance().modifyScene(sceneId, sceneName, sceneType, sceneLogo, scripts, reverse);
    }
}
