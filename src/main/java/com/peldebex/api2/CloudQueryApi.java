/*
 * Declares an abstract facade for home and member requests, each returning an RxJava Observable of
 * the raw response string. A single shared instance is created lazily. getInstance uses
 * double-checked locking on the class monitor over a volatile field, so the first caller on any
 * thread builds the HomeServiceImpl and every later caller gets that same object.
 */
package com.peldebex.api2;

import io.reactivex.Observable;

/**
 * Abstract home request facade. getInstance hands out a HomeServiceImpl, so that class must extend
 * this one.
 */
public abstract class CloudQueryApi {

    /**
     * Volatile, so a thread that reads the field outside the lock sees a fully constructed object,
     * not a partly built one.
     */
    private static volatile CloudQueryApi instance = null;

    /**
     * The outer null test skips the lock once the instance exists. The inner test, run while
     * holding the class lock, stops two racing first callers from each creating an instance.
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

    public abstract Observable<String> setAdmin(String newAdmin);

    public abstract Observable<String> inviteUser(String userName, String mobile);

    public abstract Observable<String> addHomeMember(String userName, String sign, int gender, int height, int birthYear);

    public abstract Observable<String> agreeAddFriend(String destHomeId, String destMobile, String msgId);

    /**
     * Unlike addHomeMember, this takes gender, height and birthYear as Strings rather than ints.
     */
    public abstract Observable<String> modifyHomeUser(String userId, String mobile, String name, String sign, String gender, String height, String birthYear);

    public abstract Observable<String> queryHome();

    public abstract Observable<String> adminExitHome(String newAdmin);

    public abstract Observable<String> joinHome(String msgId, String newAdmin);

    public abstract Observable<String> refuseAddFriend(String destHomeId, String destMobile, String msgId);

    public abstract Observable<String> modifyHomeIcon();

    public abstract Observable<String> userExitHome(String mobile);

    public abstract Observable<String> deleteHomeUser(String userId, String userMobile);

    public abstract Observable<String> syncUserStatus(String listData);

    public abstract Observable<String> modifyHomeInfo(String homeName, String homeSign);

}
