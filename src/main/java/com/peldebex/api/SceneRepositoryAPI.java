package com.peldebex.api;

import com.peldebex.device2.SceneFacade;

import io.reactivex.Observable;

import java.util.Map;

import org.json.JSONArray;

/**
 * 场景
 */
public class SceneRepositoryAPI {

    /**
     * 执行场景
     *
     * @param sceneId
     * @return
     */
    public static Observable<String> execScene(int sceneId) {
        // Every method here returns an Observable without subscribing; the caller owns the
        // subscription and its disposal.
        return SceneFacade.getInstance().execScene(sceneId);
    }

    /**
     * 按类型查询场景
     *
     * @param sceneType
     * @return
     */
    public static Observable<String> qryScenesByType(String sceneType) {
        // Scenes are queried by a String here but executed by an int sceneId in execScene.
        return SceneFacade.getInstance().loadScenesByType(sceneType);
    }

    /**
     * 查询单个场景
     *
     * @param sceneId
     * @return
     */
    public static Observable<String> qrySceneById(int sceneId) {
        return SceneFacade.getInstance().loadSceneById(sceneId);
    }

    /**
     * 查询场景
     * @param params 参数
     * @return
     */
    public static Observable<String> qryScenes(Map<String, Object> params) {
        return SceneFacade.getInstance().loadScenesByFilter(params);
    }

    /**
     * 查询场景
     * @return
     */
    public static Observable<String> qryScenes() {
        // The no-argument form calls loadScenes, not loadScenesByFilter with null, so it is a
        // separate path.
        return SceneFacade.getInstance().loadScenes();
    }

    /**
     * 删除场景
     * @param sceneId 场景ID
     * @return
     */
    public static Observable<String> delSceneById(int sceneId) {
        return SceneFacade.getInstance().delSceneById(sceneId);
    }

    /**
     * 编辑按键语音
     * @param name
     * @param devId
     * @param key
     * @param devType
     * @param cmd
     * @param protocolVersion
     * @return
     */
    public static Observable<String> editVoiceForKey(String name, String devId, String key, String devType, String cmd, int protocolVersion) {
        // cmd is a String here, but reverse is an int in editSceneById.
        return SceneFacade.getInstance().editVoiceForKey(name, devId, key, devType, cmd, protocolVersion);
    }

    /**
     * 编辑电视机频道
     * @param sceneId
     * @param name 名称
     * @param devId 设备ID
     * @param opt opt
     * @return
     */
    public static Observable<String> editTvChannel(String sceneId, String name, String devId, JSONArray opt) {
        return SceneFacade.getInstance().editTvChannel(sceneId, name, devId, opt);
    }

    /**
     * 删除场景动作
     * @param sceneId           场景ID
     * @param actionId
     * @return
     */
    public static Observable<String> delSceneAction(int sceneId, int actionId) {
        // sceneId is an int here and in editSceneAction, but a String in editSceneById,
        // and editTvChannel.
        return SceneFacade.getInstance().delSceneAction(sceneId, actionId);
    }

    /**
     * 编辑场景动作
     * @param sceneId 场景ID
     * @param opt opt
     * @return
     */
    public static Observable<String> editSceneAction(int sceneId, JSONArray opt) {
        return SceneFacade.getInstance().editSceneAction(sceneId, opt);
    }

    /**
     * 编辑场景
     * @param sceneId 场景ID
     * @param sceneName 场景名称
     * @param sceneType
     * @param sceneLogo 场景图标
     * @param opt opt
     * @param reverse
     * @return
     */
    public static Observable<String> editSceneById(String sceneId, String sceneName, String sceneType, String sceneLogo, JSONArray opt, int reverse) {
        return SceneFacade.getInstance().editSceneById(sceneId, sceneName, sceneType, sceneLogo, opt, reverse);
    }
}
