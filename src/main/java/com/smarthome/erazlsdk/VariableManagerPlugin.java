/*
 * Bridges a Flutter method channel named "VariableManagerPlugin" to VariableManagerAPI for
 * setting, querying and deleting variables addressed by a devId and key, or by a key alone. Each
 * call name selects one VariableManagerAPI call. Its callback converts the JSON response to a map
 * with getMapObject or turns a failure into a code -1 map with getError, and both go back through
 * result.success. Unknown names get notImplemented.
 */
package com.smarthome.erazlsdk;

import com.peldebex.api.VariableManagerAPI;
import com.google.gson.reflect.TypeToken;
import com.smarthome.common.GsonTypeAdapter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VariableManagerPlugin implements MethodChannel.MethodCallHandler {
    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), "VariableManagerPlugin");
        VariableManagerPlugin variableManagerPlugin = new VariableManagerPlugin();
        channel.setMethodCallHandler(variableManagerPlugin);
    }

    /**
     * Nothing here is wrapped in try/catch, unlike UserManagerPlugin: an exception thrown while
     * reading arguments or starting a request leaves onMethodCall instead of becoming a code -1
     * map.
     */
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        //设置设备变量
        if (call.method.equals("setDeviceVar")) {
            String devId = call.argument("devId");
            String key = call.argument("key");
            // Read as a String: a number or map sent as value makes this assignment throw
            // ClassCastException.
            String value = call.argument("value");
            VariableManagerAPI.setDeviceVar(devId, key, value, new VariableManagerAPI.VariableCallback() {
                @Override
                public void onResult(JSONObject object) {
                    // The response is round-tripped through its JSON text into a map by
                    // getMapObject.
                    result.success(getMapObject(object));
                }

                @Override
                public void onError(Throwable e) {
                    result.success(getError(e));
                }
            });
        }
        //查询设备变量
        else if (call.method.equals("qryDeviceVar")) {
            String devId = call.argument("devId");
            String key = call.argument("key");
            VariableManagerAPI.qryDeviceVar(devId, key, new VariableManagerAPI.VariableCallback() {
                @Override
                public void onResult(JSONObject object) {
                    result.success(getMapObject(object));
                }

                @Override
                public void onError(Throwable e) {
                    result.success(getError(e));
                }
            });
        }
        //删除设备变量
        else if (call.method.equals("delDeviceVar")) {
            String devId = call.argument("devId");
            String key = call.argument("key");
            VariableManagerAPI.delDeviceVar(devId, key, new VariableManagerAPI.VariableCallback() {
                @Override
                public void onResult(JSONObject object) {
                    result.success(getMapObject(object));
                }

                @Override
                public void onError(Throwable e) {
                    result.success(getError(e));
                }
            });
        }
        //设置家庭变量
        else if (call.method.equals("setHomeVar")) {
            String key = call.argument("key");
            String value = call.argument("value");
            // These calls take only key and value, with no devId.
            VariableManagerAPI.setHomeVar(key, value, new VariableManagerAPI.VariableCallback() {
                @Override
                public void onResult(JSONObject object) {
                    result.success(getMapObject(object));
                }

                @Override
                public void onError(Throwable e) {
                    result.success(getError(e));
                }
            });
        }
        //查询家庭变量
        else if (call.method.equals("qryHomeVar")) {
            // The key is the whole argument, a bare string, not a map entry; delHomeVar below
            // expects the same.
            String key = call.arguments();
            VariableManagerAPI.qryHomeVar(key, new VariableManagerAPI.VariableCallback() {
                @Override
                public void onResult(JSONObject object) {
                    result.success(getMapObject(object));
                }

                @Override
                public void onError(Throwable e) {
                    result.success(getError(e));
                }
            });
        }
        //删除家庭变量
        else if (call.method.equals("delHomeVar")) {
            String key = call.arguments();
            VariableManagerAPI.delHomeVar(key, new VariableManagerAPI.VariableCallback() {
                @Override
                public void onResult(JSONObject object) {
                    result.success(getMapObject(object));
                }

                @Override
                public void onError(Throwable e) {
                    result.success(getError(e));
                }
            });
        } else {
            result.notImplemented();
        }
    }

    /**
     * Gives the same reply shape as the user channel's errors: code -1 and msg. msg is left out
     * when getMessage returns null, because org.json drops keys put with null.
     */
    private Map<String, Object> getError(Throwable e) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", -1);
            jsonObject.put("msg", e.getMessage());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        return GsonTypeAdapter.buildGson().fromJson(jsonObject.toString(), type);
    }

    /**
     * Serializes the JSONObject to text and parses it back as Map<String, Object> with the shared
     * Gson configuration, so nested values take whatever form that configuration gives them.
     */
    private Map<String, Object> getMapObject(JSONObject object) {
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        return GsonTypeAdapter.buildGson().fromJson(object.toString(), type);
    }
}
