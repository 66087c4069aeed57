/*
 * Forwards six relation and scene-button calls from the "RelationManagerPlugin" channel to
 * RelationRepositoryAPI. Each branch of onMethodCall reads its arguments inside a try, gets an
 * Observable<String> and hands it to subscribeOn. subscribeOn runs the observable off the main
 * thread and turns each emitted JSON string into a Map for result.success. Exceptions from
 * argument casts, from building the observable, or from the stream itself become {code: -1, msg}
 * maps from getError, also sent as success.
 */
package com.smarthome.erazlsdk;

import com.peldebex.api.RelationRepositoryAPI;
import com.google.gson.Gson;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationManagerPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Must match the channel name the Dart side opens.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "RelationManagerPlugin");
        channel.setMethodCallHandler(new RelationManagerPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        Observable<String> observable = null;
        if ("qryRelation".equals(call.method)) {
            try {
                // Takes no arguments; the try also catches anything the API throws while building
                // the observable.
                observable = RelationRepositoryAPI.qryRelation();
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("qryRelationDev".equals(call.method)) {
            try {
                observable = RelationRepositoryAPI.qryRelationDev();
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("delRelationDev".equals(call.method)) {
            try {
                // A missing key gives null, which is passed on as is; a non-string value throws
                // ClassCastException here and is answered by getError.
                String devId = call.argument("devId");
                String channel = call.argument("channel");
                observable = RelationRepositoryAPI.delRelationDev(devId, channel);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }

        } else if ("setRelationDev".equals(call.method)) {
            try {
                String devId = call.argument("devId");
                String channel = call.argument("channel");
                String sceneId = call.argument("sceneId");
                String sceneName = call.argument("sceneName");
                observable = RelationRepositoryAPI.setRelationDev(devId, channel, sceneId, sceneName);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }

        } else if ("setSceneButton".equals(call.method)) {
            try {
                // The whole argument map is forwarded unchanged, so its keys are set by the Dart
                // caller.
                Map<String, Object> params = call.arguments();
                observable = RelationRepositoryAPI.setSceneButton(params);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("getSceneButton".equals(call.method)) {
            try {
                observable = RelationRepositoryAPI.getSceneButton();
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else {
            result.notImplemented();
        }
    }

    /**
     * Every parse in this class, including those in the anonymous Observer, uses GsonTypeAdapter's
     * configuration through this method.
     */
    private static Gson buildGson() {
        return GsonTypeAdapter.buildGson();
    }

    private void subscribeOn(Observable<String> observable, final MethodChannel.Result result) {
        if (null != observable) {
            try {
                // Upstream work runs on the RxJava I/O pool, and observeOn moves callbacks to the
                // Android main thread, where Flutter expects Result to be called.
                observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String o) {
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        // The TypeToken above keeps Map<String, Object> at runtime, so Gson
                        // returns a map rather than an untyped object.
                        Map<String, Object> map = buildGson().fromJson(o, type);
                        result.success(map);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stream errors are sent as success with a code -1 map, so Dart checks the
                        // map rather than catching a PlatformException.
                        result.success(getError(e));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            } catch (Exception e) {
                // Catches only failures while subscribing; errors of the running stream reach
                // onError.
                result.success(getError(e));
            }
        }
    }

    /**
     * Example: message "no device" gives {code: -1, msg: no device}; a null message makes org.json
     * drop msg, leaving only code.
     */
    private Map<String, Object> getError(Throwable e) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", -1);
            error.put("msg", e.getMessage());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        return buildGson().fromJson(error.toString(), type);
    }
}
