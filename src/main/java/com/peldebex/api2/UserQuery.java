/*
 * Declares the health queries and hands out one shared UserQueryImpl from getInstance, created on
 * the first call. Double-checked locking on the volatile field stops concurrent first calls from
 * creating two.
 */
package com.peldebex.api2;

import io.reactivex.Observable;

public abstract class UserQuery {
    private static volatile UserQuery instance;

    public static UserQuery getInstance() {
        if (instance == null) {
            synchronized (UserQuery.class) {
                if (instance == null) {
                    instance = new UserQueryImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 按用户ID查询体温数据
     */
    public abstract Observable<String> queryTemperature(String userId) ;
    /**
     * 按照事件查询
     */
    public abstract Observable<String> queryHealth(String eventID, String userId) ;

    /**
     * 按事件、用户ID和设备ID查询设备用户绑定
     */
    public abstract Observable<String> queryDeviceUser(String eventID, String userId,String devId) ;

    /**
     * 按用户ID查询血液仪数据
     */
    public abstract Observable<String> queryBloodMeter(String userId);
}
