/*
 * Answers the Flutter qryMissingMsg call by asking MsgRepositoryAPI for messages from a cutoff 24
 * hours before now. The cutoff is formatted as a compact timestamp string, and the callback's
 * JSONObject becomes a Map through getMapObject. Failures from the callback or from setup become
 * {code: -1, msg} maps from getError, and all replies go out through result.success.
 */
package com.smarthome.erazlsdk;

import com.peldebex.api.MsgRepositoryAPI;
import com.google.gson.reflect.TypeToken;
import com.smarthome.common.GsonTypeAdapter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the "MsgRepositoryPlugin" channel. Only qryMissingMsg is handled, and other names get
 * notImplemented.
 */
public class MsgRepositoryPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "MsgRepositoryPlugin");
        channel.setMethodCallHandler(new MsgRepositoryPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if ("qryMissingMsg".equals(call.method)) {
            try {
                // The time 24 hours ago: 24*60*60*1000 = 86,400,000
                // ms, well within int range.
                long dayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
                // The pattern gives a 17-digit string, year through milliseconds with no
                // separators, in the device's default time zone. A new SimpleDateFormat is made
                // per call, so none is shared between threads.
                String dateTime = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(dayAgo));
                MsgRepositoryAPI.qryMissingMsg(dateTime, new MsgRepositoryAPI.MsgCallback() {
                    @Override
                    public void onResult(JSONObject data) {
                        result.success(getMapObject(data));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors come back through success, so Dart reads code -1 from the map
                        // instead of catching a PlatformException.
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
        return GsonTypeAdapter.buildGson().fromJson(error.toString(), type);
    }

    /**
     * Parses the object's text with the configured Gson, using an anonymous TypeToken so the
     * result is typed as Map<String, Object>.
     */
    private Map<String, Object> getMapObject(JSONObject object) {
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        return GsonTypeAdapter.buildGson().fromJson(object.toString(), type);
    }
}
