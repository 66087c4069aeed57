package com.peldebex.api;

import com.peldebex.device2.RecordFacade;

import io.reactivex.Observable;

/**
 * 健康数据
 */
public class HealthRepositoryAPI {

    /**
     * 健康用户绑定
     *
     * @param eventId 事件ID
     * @param userId 用户ID
     * @param devId 设备ID
     * @return
     */
    public static Observable<String> healthUserBind(String eventId, String userId, String devId) {
        return RecordFacade.getInstance().healthUserBind(eventId, userId, devId);
    }

    /**
     * 健康数据查询
     * @param eventId 事件ID
     * @param userId 用户ID
     * @return
     */
    public static Observable<String> healthQuery(String eventId, String userId) {
        // userId is a String forwarded unparsed, so its format is not checked here.
        return RecordFacade.getInstance().healthQuery(eventId, userId);
    }

    /**
     * 查询体温
     * @param userId
     * @return
     */
    public static Observable<String> qryTemperature(String userId) {
        // qryTemperature and qryBlood both take one key and return an unsubscribed Observable.
        return RecordFacade.getInstance().qryTemperature(userId);
    }

    /**
     * 查询血压
     *
     * @param userId
     * @return
     */
    public static Observable<String> qryBlood(String userId) {
        return RecordFacade.getInstance().qryBlood(userId);
    }
}
