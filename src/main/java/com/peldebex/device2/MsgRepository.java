/*
 * Sends the message query for a given time on the IO scheduler and hands the reply to a
 * MsgCallback on the Android main thread. The reply string is parsed into a JSONObject before
 * onResult is called. A parse failure and a stream error both reach onError. With a null callback
 * the request still runs, but its outcome is dropped.
 */
package com.peldebex.device2;

import com.peldebex.api.MsgRepositoryAPI;
import com.peldebex.api2.MessageQuery;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgRepository {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile MsgRepository instance;

    public static MsgRepository getInstance() {
        if (instance == null) {
            synchronized (MsgRepository.class) {
                if (instance == null) {
                    instance = new MsgRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The Disposable is ignored in onSubscribe, so nothing here cancels the request once it has
     * been sent.
     */
    public void queryMissing(String msgTime, final MsgRepositoryAPI.MsgCallback msgCallback) {
        MessageQuery.getInstance().queryMessage(msgTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {}

                    public void onNext(String response) {
                        handleResult(response);
                    }

                    public void handleResult(String response) {
                        if (msgCallback != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                msgCallback.onResult(json);
                            } catch (JSONException e) {
                                msgCallback.onError(e);
                            }
                        }
                    }

                    public void onError(Throwable e) {
                        if (msgCallback != null) {
                            msgCallback.onError(e);
                        }
                    }

                    public void onComplete() {}
                });
    }
}
