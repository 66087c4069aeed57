package com.peldebex.api2;

import io.reactivex.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SceneApi {
    private static volatile SceneApi instance = null;

    /**
     * The first call creates a SceneApiImpl, and later calls return that same instance. The inner
     * null check under the class lock lets a waiting thread reuse it.
     */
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
    public abstract Observable<String> fetchSceneById(int sceneId);

    public abstract Observable<String> fetchSceneByName(String value);
    public abstract Observable<String> saveScene(JSONObject sceneInfo, JSONArray arr1, JSONArray arr2, JSONArray arr3);

    public abstract Observable<String> saveSceneWithObject(JSONObject actionMapping, JSONObject param1, JSONArray param2, JSONArray param3);

    public abstract Observable<String> fetchAllScenes();


}
