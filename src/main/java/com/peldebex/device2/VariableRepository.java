/*
 * Wraps DeviceApi2's home and device variable calls for callers that use VariableCallback. Each
 * method builds the DeviceApi2 Observable for its key, plus the device id or value, and hands it
 * to subscribe. subscribe runs the call on the IO scheduler and parses the reply as a JSONObject
 * on the main thread. It then calls onResult, or onError on a parse or stream failure. Home
 * variables are addressed by key alone; device variables by devId and key.
 */
package com.peldebex.device2;

import com.peldebex.api.VariableManagerAPI;
import com.peldebex.api2.DeviceApi2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The variable calls of VariableManagerAPI. Each member has the name of its API method and goes to
 * the DeviceApi2 call whose endpoint the API method needs (see the comments in ServiceRequests).
 */
public class VariableRepository {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile VariableRepository instance;

    public static VariableRepository getInstance() {
        if (instance == null) {
            synchronized (VariableRepository.class) {
                if (instance == null) {
                    instance = new VariableRepository();
                }
            }
        }
        return instance;
    }

    // setHomeVar: app/homevar/set
    public void setHomeVar(String key, String value, VariableManagerAPI.VariableCallback variableCallback) {
        // key and value are passed on as given; nothing here checks for empty or null values.
        subscribe(DeviceApi2.getInstance().setHomeVariable(key, value), variableCallback);
    }

    // delHomeVar: app/homevar/del
    public void delHomeVar(String key, VariableManagerAPI.VariableCallback variableCallback) {
        subscribe(DeviceApi2.getInstance().deleteHomeVariable(key), variableCallback);
    }

    // qryHomeVar: app/homevar/qry
    public void qryHomeVar(String key, VariableManagerAPI.VariableCallback variableCallback) {
        subscribe(DeviceApi2.getInstance().queryHomeVariable(key), variableCallback);
    }

    // delDeviceVar: app/devvar/del
    public void delDeviceVar(String devId, String key, VariableManagerAPI.VariableCallback variableCallback) {
        subscribe(DeviceApi2.getInstance().deleteDeviceVariable(devId, key), variableCallback);
    }

    // setDeviceVar: app/devvar/set
    public void setDeviceVar(String devId, String key, String value, VariableManagerAPI.VariableCallback variableCallback) {
        subscribe(DeviceApi2.getInstance().setDeviceVariable(devId, key, value), variableCallback);
    }

    // qryDeviceVar: app/devvar/qry
    public void qryDeviceVar(String devId, String key, VariableManagerAPI.VariableCallback variableCallback) {
        subscribe(DeviceApi2.getInstance().queryDeviceVariable(devId, key), variableCallback);
    }

    /**
     * The observer ignores its Disposable, so a request cannot be cancelled from here. onComplete
     * does nothing because each reply is already delivered in onNext.
     */
    private void subscribe(Observable<String> observable, final VariableManagerAPI.VariableCallback variableCallback) {
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {}

                    public void onNext(String response) {
                        handleResult(response);
                    }

                    // With a null callback the reply is neither parsed nor reported.
                    public void handleResult(String response) {
                        if (variableCallback != null) {
                            try {
                                // Only a JSON object reply reaches onResult. An array or text
                                // reply throws and goes to onError.
                                JSONObject json = new JSONObject(response);
                                variableCallback.onResult(json);
                            } catch (JSONException e) {
                                variableCallback.onError(e);
                            }
                        }
                    }

                    // Covers network failures and errors the DeviceApi2 Observable emits before
                    // any reply. A null callback drops them.
                    public void onError(Throwable e) {
                        if (variableCallback != null) {
                            variableCallback.onError(e);
                        }
                    }

                    public void onComplete() {}
                });
    }
}
