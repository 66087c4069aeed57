/*
 * Serves the "EventManagerPlugin" Flutter method channel by forwarding editEvent, qryEvents and
 * delEventById to EventManagerAPI and answering each with a Map built by Gson. editEvent gets an
 * RxJava Observable, which subscribeOn runs on the IO scheduler and answers on the Android main
 * thread. The other two pass a callback whose JSONObject result becomes a map through
 * getMapObject. Failures caught here or reported by the API are sent through result.success as a
 * map with code -1 and msg, not as platform errors, so Dart tells success from failure only by the
 * map's contents.
 */
package com.smarthome.erazlsdk;

import android.content.Context;

import com.peldebex.api.EventManagerAPI;
import com.google.gson.reflect.TypeToken;
import com.smarthome.common.GsonTypeAdapter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventManagerPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Set each time registerWith runs, so it holds the active context of the latest registration.
     */
    static Context context;

    /**
     * Binds a new instance to the channel named "EventManagerPlugin"; the Dart side must use
     * exactly this name. FlutterErazlsdkPlugin.registerWith calls this on the shared registrar.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        context = registrar.activeContext();
        MethodChannel channel = new MethodChannel(registrar.messenger(), "EventManagerPlugin");
        EventManagerPlugin instance = new EventManagerPlugin();
        channel.setMethodCallHandler(instance);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
        if ("editEvent".equals(methodCall.method)) {
            try {
                Map<String, Object> event = methodCall.argument("event");
                List<Map<String, Object>> trigger = methodCall.argument("trigger");
                List<Map<String, Object>> condition = methodCall.argument("condition");
                List<Map<String, Object>> breaker = methodCall.argument("breaker");
                // The generic types above are unchecked. A wrong argument type shows up as a
                // ClassCastException at the first use and is returned as a code -1 map by the
                // catch below.
                Observable<String> observable = EventManagerAPI.editEvent(new JSONObject(event), new JSONArray(trigger), new JSONArray(condition), new JSONArray(breaker));
                // The reply is sent later from the observer, not before this method returns.
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("qryEvents".equals(methodCall.method)) {
            try {
                // qryEvents takes no arguments; the reply comes from whichever callback method the
                // API invokes.
                EventManagerAPI.qryEvents(new EventManagerAPI.EventCallback() {
                    @Override
                    public void onResult(JSONObject data) {
                        result.success(getMapObject(data));
                    }

                    @Override
                    public void onError(Throwable e) {
                        result.success(getError(e));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("delEventById".equals(methodCall.method)) {
            try {
                // The whole payload is the id, not a map, so Dart sends a bare int. Any other
                // payload type throws ClassCastException here, and the catch below answers it with
                // code -1.
                Integer eventId = methodCall.arguments();
                EventManagerAPI.delEventById(eventId, new EventManagerAPI.EventCallback() {
                    @Override
                    public void onResult(JSONObject data) {
                        result.success(getMapObject(data));
                    }

                    @Override
                    public void onError(Throwable e) {
                        result.success(getError(e));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else {
            result.notImplemented();
        }
    }

    /**
     * Builds {code: -1, msg: message} as a JSONObject and parses its text with GsonTypeAdapter's
     * Gson, so error maps go through the same parsing as success maps. If getMessage() is null,
     * org.json's put removes the key, leaving only code.
     */
    private Map<String, Object> getError(Throwable e) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", -1);
            error.put("msg", e.getMessage());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The anonymous TypeToken subclass keeps the Map<String, Object> type argument, which
        // erasure would otherwise lose, so Gson yields a Map.
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        return GsonTypeAdapter.buildGson().fromJson(error.toString(), type);
    }

    /**
     * A JSONObject can't travel over Flutter's standard codec, so it is written as JSON text and
     * parsed back into nested maps and lists the codec can send.
     */
    private Map<String, Object> getMapObject(JSONObject object) {
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        return GsonTypeAdapter.buildGson().fromJson(object.toString(), type);
    }

    /**
     * Moves the observable's work to the IO scheduler and its callbacks to the main thread, where
     * MethodChannel.Result must be called. Each emitted string is parsed as a JSON object and
     * sent. No Disposable is kept, and onComplete does nothing. A null observable sends no reply
     * at all.
     */
    private void subscribeOn(Observable<String> observable, final MethodChannel.Result result) {
        if (observable != null) {
            try {
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(String s) {
                                Type type = new TypeToken<Map<String, Object>>() {
                                }.getType();
                                Map<String, Object> toMap = GsonTypeAdapter.buildGson().fromJson(s, type);
                                result.success(toMap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                result.success(getError1(e));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } catch (Exception e) {
                // Catches exceptions thrown while building the subscription; errors from the
                // observable arrive in onError instead.
                result.success(getError(e));
            }
        }
    }

    /**
     * Builds the same code -1 and msg map as getError. Only subscribeOn's onError calls it.
     */
    private Map<String, Object> getError1(Throwable e) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", -1);
            error.put("msg", e.getMessage());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        return GsonTypeAdapter.buildGson().fromJson(error.toString(), type);
    }
}
