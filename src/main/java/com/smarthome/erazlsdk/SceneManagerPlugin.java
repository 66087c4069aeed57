/*
 * Forwards seven scene calls from the "SceneManagerPlugin" channel to SceneRepositoryAPI. Each
 * branch of onMethodCall reads its argument in one of three shapes: a whole map, a bare value, or
 * named keys. The branch then gets an Observable<String> and passes it to subscribeOn, which runs
 * it on an I/O thread and sends each emitted JSON string back as a Map. The two edit calls that
 * take scripts first copy a list of maps into a JSONArray. Exceptions in each branch and stream
 * errors become {code: -1, msg} maps from getError.
 */
package com.smarthome.erazlsdk;

import com.peldebex.api.SceneRepositoryAPI;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the "SceneManagerPlugin" channel to SceneRepositoryAPI. Names not matched get
 * notImplemented, and handled names always answer through result.success.
 */
public class SceneManagerPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Must match the channel name the Dart side opens.
        MethodChannel channel = new MethodChannel(registrar.messenger(), "SceneManagerPlugin");
        channel.setMethodCallHandler(new SceneManagerPlugin());
    }

    /**
     * Every Gson parse here, including those in the anonymous Observer, goes through this method
     * to use GsonTypeAdapter's configuration.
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
                        // The anonymous TypeToken keeps Map<String, Object> at runtime, so Gson
                        // returns a map.
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> map = buildGson().fromJson(o, type);
                        result.success(map);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stream errors return as success with code -1, so Dart reads the map
                        // rather than catching a PlatformException.
                        result.success(getError(e));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        }
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        Observable<String> observable = null;
        if ("qryScenes".equals(call.method)) {
            try {
                // The whole argument map is forwarded unchanged; its keys are set by the Dart
                // caller.
                Map<String, Object> params = call.arguments();
                observable = SceneRepositoryAPI.qryScenes(params);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("qryScenesByType".equals(call.method)) {
            try {
                // The bare argument is the scene type. arguments() casts at this assignment, so
                // any other type throws ClassCastException and is answered by getError.
                String sceneType = call.arguments();
                observable = SceneRepositoryAPI.qryScenesByType(sceneType);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("delSceneById".equals(call.method)) {
            try {
                // This is the bare scene id. The Flutter codec decodes a Dart int that fits in 32
                // bits as Integer, so 12 works, while 3000000000 arrives as Long and fails the
                // cast into getError.
                Integer id = call.arguments();
                observable = SceneRepositoryAPI.delSceneById(id);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("execScene".equals(call.method)) {
            try {
                Integer id = call.arguments();
                observable = SceneRepositoryAPI.execScene(id);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("editSceneById".equals(call.method)) {
            try {
                String sceneId = call.argument("sceneId");
                String sceneName = call.argument("sceneName");
                String sceneType = call.argument("sceneType");
                String sceneLogo = call.argument("sceneLogo");
                // A Dart bool here would fail the Integer cast and reach getError; a missing key
                // gives null.
                Integer reverse = call.argument("reverse");
                List<Map<String, Object>> scriptsList = call.argument("scripts");
                JSONArray scripts = new JSONArray();
                // Copies the script maps into a JSONArray in list order, one JSONObject each, so
                // two maps give an array of length 2. A missing scripts key makes this loop throw
                // NullPointerException, which is answered by getError.
                for (Map<String, Object> itemMap : scriptsList) {
                    JSONObject scriptsJson = new JSONObject(itemMap);
                    scripts.put(scriptsJson);
                }
                observable = SceneRepositoryAPI.editSceneById(sceneId, sceneName, sceneType, sceneLogo, scripts, reverse);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("editVoiceForKey".equals(call.method)) {
            try {
                String name = call.argument("name");
                String devId = call.argument("devId");
                String key = call.argument("key");
                String devType = call.argument("devType");
                String cmd = call.argument("cmd");
                // Read as Integer like reverse, so a missing key passes null on.
                Integer protocolVersion = call.argument("protocolVersion");

                observable = SceneRepositoryAPI.editVoiceForKey(name, devId, key, devType, cmd, protocolVersion);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("editTvChannel".equals(call.method)) {
            try {
                String channelId = call.argument("channelId");
                String name = call.argument("name");
                String devId = call.argument("devId");
                List<Map<String, Object>> scriptsList = call.argument("scripts");
                JSONArray scripts = new JSONArray();
                // Same copy as in editSceneById: one JSONObject per script map with order kept; a
                // missing scripts key throws NullPointerException into getError.
                for (Map<String, Object> itemMap : scriptsList) {
                    JSONObject scriptsJson = new JSONObject(itemMap);
                    scripts.put(scriptsJson);
                }
                observable = SceneRepositoryAPI.editTvChannel(channelId, name, devId, scripts);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else {
            result.notImplemented();
        }
    }

    /**
     * Example: message "busy" gives {code: -1, msg: busy}; a null message makes org.json drop msg,
     * leaving only code.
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
