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

    public Observable<String> editTvChannel(String sceneId, String trigger, String conditions, JSONArray params) {
        return com.peldebex.api2.ServiceRequests.getInstance().modifyTvChannelScene(sceneId, trigger, conditions, params);
    }

    public Observable<String> editVoiceForKey(String conditionDetail, String eventId, String pairId, String triggerValue, String parameter, int duration) {
        return com.peldebex.api2.ServiceRequests.getInstance().modifyVoiceKeyScene(conditionDetail, eventId, pairId, triggerValue, parameter, duration);
    }

    public Observable<String> loadScenes() {
        return requestScenes(null);
    }

    public Observable<String> loadScenesByFilter(Map<String, Object> filter) {
        return requestScenes(filter);
    }

    public Observable<String> loadScenesByType(String sceneType) {
        Map<String, Object> filter = new HashMap<>();
        filter.put("scene_type", sceneType);
        return requestScenes(filter);
    }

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

    public Observable<String> editSceneAction(int sceneId, JSONArray actions) {
        return com.peldebex.api2.ServiceRequests.getInstance().addSceneAction(sceneId, actions);
    }

    public Observable<String> editSceneById(String sceneId1, String sceneName, String chainId, String resourceId2, JSONArray paramList, int timeout) {
        return com.peldebex.api2.ServiceRequests.getInstance().modifyScene(sceneId1, sceneName, chainId, resourceId2, paramList, timeout);
    }
}
