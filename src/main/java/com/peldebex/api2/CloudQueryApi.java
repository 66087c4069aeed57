package com.peldebex.api2;

import io.reactivex.Observable;

/**
 * Abstract record query facade. getInstance hands out a HomeServiceImpl, so that class must extend
 * this one.
 */
public abstract class CloudQueryApi {

    private static volatile CloudQueryApi instance = null;

    /**
     * The first call creates the implementation, and later calls return that same object. The
     * inner null check under the class lock lets a waiting thread reuse the instance made before
     * it.
     */
    public static CloudQueryApi getInstance() {
        if (instance == null) {
            synchronized (CloudQueryApi.class) {
                if (instance == null) {
                    instance = new HomeServiceImpl();
                }
            }
        }
        return instance;
    }

    public abstract Observable<String> setAdmin(String mid);

    public abstract Observable<String> inviteUser(String coreParams, String str);

    /**
     * The three int arguments are passed through unchanged to the implementation.
     */
    public abstract Observable<String> addHomeMember(String value, String props, int coreParams, int str, int region);

    public abstract Observable<String> agreeAddFriend(String coreParams, String props, String str);

    public abstract Observable<String> modifyHomeUser(String coreParams, String props, String str, String config, String mid, String itemKey, String date);

    public abstract Observable<String> queryHome();

    public abstract Observable<String> adminExitHome(String chipId);

    public abstract Observable<String> joinHome(String chipId, String str);

    public abstract Observable<String> refuseAddFriend(String chipId, String hostid, String str);

    public abstract Observable<String> modifyHomeIcon();

    public abstract Observable<String> userExitHome(String value);

    public abstract Observable<String> deleteHomeUser(String coreParams, String str);

    public abstract Observable<String> syncUserStatus(String listData);

    public abstract Observable<String> modifyHomeInfo(String coreParams, String hostid);

}
