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
     * @param username 用户名
     * @param phone 用户手机号
     * @param verifyCode 验证码
     * @return
     */
    public static Observable<String> healthUserBind(String username, String phone, String verifyCode) {
        return RecordFacade.getInstance().healthUserBind(username, phone, verifyCode);
    }

    /**
     * 健康数据查询
     * @param phone 电话号码
     * @param StartDate 开始时间
     * @return
     */
    public static Observable<String> healthQuery(String phone, String StartDate) {
        // StartDate is a String forwarded unparsed, so its format is not checked here.
        return RecordFacade.getInstance().healthQuery(phone, StartDate);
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
