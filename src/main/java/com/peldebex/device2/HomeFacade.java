/*
 * Handles room add, list and delete requests through DeviceApi2 and upgrade lookups through
 * CdnServiceBase. The room methods run each request on an IO thread, receive the reply on the main
 * thread, parse it into a JSONObject for HomeCallback.onResult, and route parse failures and
 * request errors to onError. checkUpgrade hands back the raw Observable for the caller to
 * subscribe.
 */
package com.peldebex.device2;

import com.peldebex.api.HomeManagerAPI;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFacade {
    private static volatile HomeFacade instance;

    /**
     * Double-checked locking; the volatile field keeps the lock-free first check from seeing a
     * half-built instance.
     */
    public static HomeFacade getInstance() {
        if (instance == null) {
            synchronized (HomeFacade.class) {
                if (instance == null) {
                    instance = new HomeFacade();
                }
            }
        }
        return instance;
    }

    /**
     * The room name goes to DeviceApi2.addRoom unchanged. With a null callback the request is
     * still sent and its reply dropped.
     */
    public void addRoom(String room, final HomeManagerAPI.HomeCallback homeCallback) {
        com.peldebex.api2.DeviceApi2.getInstance().addRoom(room)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    // The Disposable is discarded, so an in-flight request cannot be cancelled
                    // from here.
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {}

                    public void onNext(String response) {
                        handleResult(response);
                    }

                    // Example: {"ret":0,"rooms":[]} is passed to onResult as a JSONObject; a reply
                    // that is a JSON array or plain text throws JSONException and goes to onError.
                    public void handleResult(String response) {
                        if (homeCallback != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                homeCallback.onResult(json);
                            } catch (JSONException e) {
                                homeCallback.onError(e);
                            }
                        }
                    }

                    // Request failures and parse failures end in the same onError, so callers tell
                    // them apart only by the Throwable type.
                    public void onError(Throwable e) {
                        if (homeCallback != null) {
                            homeCallback.onError(e);
                        }
                    }

                    public void onComplete() {}
                });
    }

    /**
     * Same flow as addRoom, with no arguments.
     */
    public void qryRooms(final HomeManagerAPI.HomeCallback homeCallback) {
        com.peldebex.api2.DeviceApi2.getInstance().queryRooms()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {}

                    public void onNext(String response) {
                        handleResult(response);
                    }

                    public void handleResult(String response) {
                        if (homeCallback != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                homeCallback.onResult(json);
                            } catch (JSONException e) {
                                homeCallback.onError(e);
                            }
                        }
                    }

                    public void onError(Throwable e) {
                        if (homeCallback != null) {
                            homeCallback.onError(e);
                        }
                    }

                    public void onComplete() {}
                });
    }

    /**
     * Rooms are added by name but deleted by integer id; the reply follows the same flow as
     * addRoom.
     */
    public void delRoom(int roomId, final HomeManagerAPI.HomeCallback homeCallback) {
        com.peldebex.api2.DeviceApi2.getInstance().deleteRoom(roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {}

                    public void onNext(String response) {
                        handleResult(response);
                    }

                    public void handleResult(String response) {
                        if (homeCallback != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                homeCallback.onResult(json);
                            } catch (JSONException e) {
                                homeCallback.onError(e);
                            }
                        }
                    }

                    public void onError(Throwable e) {
                        if (homeCallback != null) {
                            homeCallback.onError(e);
                        }
                    }

                    public void onComplete() {}
                });
    }

    /**
     * Unlike the room methods, nothing is sent until the caller subscribes; the url is passed as
     * the name to CdnServiceBase.queryByName.
     */
    public Observable<String> checkUpgrade(String url) {
        return com.peldebex.api2.CdnServiceBase.getInstance().queryByName(url);
    }
}
