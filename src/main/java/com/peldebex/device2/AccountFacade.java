/*
 * Singleton facade that forwards device-to-scene relation and scene-button calls to SceneService,
 * returning each Observable unchanged so subscription, threading and parsing stay with the caller.
 */
package com.peldebex.device2;

import com.peldebex.api2.SceneService;

import io.reactivex.Observable;

import java.util.Map;

public class AccountFacade {
    private static volatile AccountFacade instance;

    /**
     * Double-checked locking: the volatile field keeps the lock-free first check from seeing a
     * half-built instance, and the lock lets only one thread create it.
     */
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

    public Observable<String> delRelationDev(String devId, String channel) {
        return SceneService.getInstance().unbindDevice(devId, channel);
    }


    public Observable<String> setRelationDev(String devId, String channel, String sceneId, String sceneName) {
        return SceneService.getInstance().bindScene(devId, channel, sceneId, sceneName);
    }


    public Observable<String> getSceneButton() {
        return SceneService.getInstance().loadSceneButtons();
    }


    public Observable<String> setSceneButton(Map<String, Object> additionalParams) {
        return SceneService.getInstance().setSceneButton(additionalParams);
    }


    public Observable<String> qryRelationDev(String devId) {
        return SceneService.getInstance().queryRelation(devId);
    }


    /**
     * Takes no device id, unlike qryRelationDev, and forwards to querySceneButton rather than
     * queryRelation.
     */
    public Observable<String> qryRelation() {
        return SceneService.getInstance().querySceneButton();
    }
}
