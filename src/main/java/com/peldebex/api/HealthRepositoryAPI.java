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
     * @param key
     * @return
     */
    public static Observable<String> qryTemperature(String key) {
        // qryTemperature and qryBlood both take one key and return an unsubscribed Observable.
        return RecordFacade.getInstance().qryTemperature(key);
    }

    /**
     * 查询血压
     *
     * @param key
     * @return
     */
    public static Observable<String> qryBlood(String key) {
        return RecordFacade.getInstance().qryBlood(key);
    }
}
