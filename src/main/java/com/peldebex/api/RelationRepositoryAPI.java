package com.peldebex.api;

import com.peldebex.device2.AccountFacade;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 设备联动
 */
public class RelationRepositoryAPI {

    /**
     * 查询关联设备
     * @return
     */
    public static Observable<String> qryRelationDev() {
        // Same delegate as the devId overload, called with a null devId, so qryRelationDev must
        // accept null.
        return AccountFacade.getInstance().qryRelationDev(null);
    }

    /**
     * 查询指定关联设备
     * @param devId
     * @return
     */
    public static Observable<String> qryRelationDev(String devId) {
        return AccountFacade.getInstance().qryRelationDev(devId);
    }

    /**
     * 查询关联
     * @return
     */
    public static Observable<String> qryRelation() {
        return AccountFacade.getInstance().qryRelation();
    }

    /**
     * 删除关联设备
     * @param devId
     * @param channel
     * @return
     */
    public static Observable<String> delRelationDev(String devId, String channel) {
        return AccountFacade.getInstance().delRelationDev(devId, channel);
    }

    /**
     * 设置关联设备
     * @param devId
     * @param channel
     * @param sceneId 场景ID
     * @param sceneName
     * @return
     */
    public static Observable<String> setRelationDev(String devId, String channel, String sceneId, String sceneName) {
        // All four strings are forwarded without checks.
        return AccountFacade.getInstance().setRelationDev(devId, channel, sceneId, sceneName);
    }

    /**
     * 设置情景按键
     * @param params 请求参数
     * @return
     */
    public static Observable<String> setSceneButton(Map<String, Object> params) {
        // The params map goes to AccountFacade as given.
        return AccountFacade.getInstance().setSceneButton(params);
    }

    /**
     * 查询情景按键
     * @return
     */
    public static Observable<String> getSceneButton() {
        return AccountFacade.getInstance().getSceneButton();
    }
}
