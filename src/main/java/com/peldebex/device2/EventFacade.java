/*
 * Issues event delete, query and edit requests through SceneApi. Most methods subscribe
 * themselves: the request runs on an IO thread, the reply arrives on the Android main thread, is
 * parsed into a JSONObject and passed to EventCallback.onResult, while parse failures and request
 * errors both go to onError. The JSONArray-trigger editEvent instead returns the Observable
 * unsubscribed, leaving threading and parsing to the caller.
 */
package com.peldebex.device2;

import com.peldebex.api.EventManagerAPI;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventFacade {
    private static volatile EventFacade instance;

    /**
     * Double-checked locking on a volatile field; at most one instance is created even when
     * threads race on first use.
     */
    public static EventFacade getInstance() {
        if (instance == null) {
            synchronized (EventFacade.class) {
                if (instance == null) {
                    instance = new EventFacade();
                }
            }
        }
        return instance;
    }

    /**
     * A null callback does not stop the request; the reply is simply discarded. The Disposable is
     * not kept, so the call cannot be cancelled.
     */
    public void delEventById(int eventId, final EventManagerAPI.EventCallback eventCallback) {
        com.peldebex.api2.SceneApi.getInstance().deleteEvent(eventId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {}

                    public void onNext(String response) {
                        handleResult(response);
                    }

                    // Example: a reply of {"ret":0} reaches onResult as a JSONObject; a reply that
                    // is not a JSON object, such as plain text ok, throws JSONException and is
                    // reported through onError instead.
                    public void handleResult(String response) {
                        if (eventCallback != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                eventCallback.onResult(json);
                            } catch (JSONException e) {
                                eventCallback.onError(e);
                            }
                        }
                    }

                    // Errors from the SceneApi request arrive here; both failure paths share the
                    // callback's onError, so callers distinguish them only by the Throwable type.
                    public void onError(Throwable e) {
                        if (eventCallback != null) {
                            eventCallback.onError(e);
                        }
                    }

                    // Nothing is reported on completion; each reply produces either onResult or
                    // onError.
                    public void onComplete() {}
                });
    }

    /**
     * Same subscribe, parse and report flow as delEventById, for the full event list.
     */
    public void qryEvents(final EventManagerAPI.EventCallback eventCallback) {
        com.peldebex.api2.SceneApi.getInstance().queryEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {}

                    public void onNext(String response) {
                        handleResult(response);
                    }

                    public void handleResult(String response) {
                        if (eventCallback != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                eventCallback.onResult(json);
                            } catch (JSONException e) {
                                eventCallback.onError(e);
                            }
                        }
                    }

                    public void onError(Throwable e) {
                        if (eventCallback != null) {
                            eventCallback.onError(e);
                        }
                    }

                    public void onComplete() {}
                });
    }

    /**
     * Same flow, limited to one device; the id is forwarded unchanged.
     */
    public void qryEventByDevId(String devId, final EventManagerAPI.EventCallback eventCallback) {
        com.peldebex.api2.SceneApi.getInstance().queryEventsByDevId(devId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {}

                    public void onNext(String response) {
                        handleResult(response);
                    }

                    public void handleResult(String response) {
                        if (eventCallback != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                eventCallback.onResult(json);
                            } catch (JSONException e) {
                                eventCallback.onError(e);
                            }
                        }
                    }

                    public void onError(Throwable e) {
                        if (eventCallback != null) {
                            eventCallback.onError(e);
                        }
                    }

                    public void onComplete() {}
                });
    }

    /**
     * Returns SceneApi's Observable unsubscribed: nothing is sent until the caller subscribes, and
     * the caller picks the threads and parses the string.
     */
    public Observable<String> editEvent(JSONObject event, JSONArray trigger, JSONArray condition, JSONArray breaker) {
        return com.peldebex.api2.SceneApi.getInstance().editEvent(event, trigger, condition, breaker);
    }

    /**
     * Differs from the overload above in taking trigger as a single JSONObject plus a callback;
     * SceneApi.editEvent gets that object, then the reply follows the same parse and report flow.
     */
    public void editEvent(JSONObject event, JSONObject trigger, JSONArray condition, JSONArray breaker, final EventManagerAPI.EventCallback eventCallback) {
        com.peldebex.api2.SceneApi.getInstance().editEvent(event, trigger, condition, breaker)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {}

                    public void onNext(String response) {
                        handleResult(response);
                    }

                    public void handleResult(String response) {
                        if (eventCallback != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                eventCallback.onResult(json);
                            } catch (JSONException e) {
                                eventCallback.onError(e);
                            }
                        }
                    }

                    public void onError(Throwable e) {
                        if (eventCallback != null) {
                            eventCallback.onError(e);
                        }
                    }

                    public void onComplete() {}
                });
    }
}
