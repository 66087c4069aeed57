package com.peldebex.device2;

import com.peldebex.api2.SceneService;

import io.reactivex.Observable;

import java.util.Map;

public class AccountFacade {
    private static volatile AccountFacade instance;

    public static AccountFacade getInstance() {
        if (instance == null) {
            synchronized (AccountFacade.class) {
                if (instance == null) {
                    instance = new AccountFacade();
                }
            }
        }
        return instance;
    }

    public Observable<String> loadAccount(String orderId, String extraInfo) {
        return SceneService.getInstance().unbindDevice(orderId, extraInfo);
    }


    public Observable<String> loadAccountDetail(String eventId, String chainId, String condition, String resourceId) {
        return SceneService.getInstance().bindScene(eventId, chainId, condition, resourceId);
    }


    public Observable<String> loadProfile() {
        return SceneService.getInstance().loadSceneButtons();
    }


    public Observable<String> queryAccounts(Map<String, Object> additionalParams) {
        return SceneService.getInstance().setSceneButton(additionalParams);
    }


    public Observable<String> fetchAccount(String mobile) {
        return SceneService.getInstance().queryRelation(mobile);
    }


    public Observable<String> fetchBalance() {
        return SceneService.getInstance().querySceneButton();
    }
}
