/*
 * Passes the room calls addRoom, delRoom and qryRooms from the "HomeManagerPlugin" channel to
 * HomeManagerAPI, which answers through a HomeCallback. onResult converts the returned JSONObject
 * into a Map with Gson and sends it through result.success. Callback errors and exceptions thrown
 * before the callback are both returned as success maps carrying code -1 and the message, so Dart
 * checks the map instead of catching an error.
 */
package com.smarthome.erazlsdk;

import com.peldebex.api.HomeManagerAPI;
import com.google.gson.reflect.TypeToken;
import com.smarthome.common.GsonTypeAdapter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeManagerPlugin implements MethodChannel.MethodCallHandler {
  /**
   * Plugin registration.
   */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    // Must match the channel name the Dart side opens.
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "HomeManagerPlugin");
    channel.setMethodCallHandler(new HomeManagerPlugin());
  }

  @Override
  public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
    if ("addRoom".equals(call.method)) {
      try {
        // The argument is the bare room name, not a map. arguments() casts at this assignment, so
        // a non-string value throws ClassCastException inside the try and is answered by getError.
        String name = call.arguments();
        HomeManagerAPI.addRoom(name, new HomeManagerAPI.HomeCallback() {
          @Override
          public void onResult(JSONObject data) {
            // The anonymous TypeToken keeps the generic Map<String, Object> type at runtime, so
            // Gson returns a map.
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> map = GsonTypeAdapter.buildGson().fromJson(data.toString(), type);
            result.success(map);
          }

          @Override
          public void onError(Throwable e) {
            // Builds the same {code: -1, msg} reply that getError makes, written out inline.
            JSONObject error = new JSONObject();
            try {
              error.put("code", -1);
              error.put("msg", e.getMessage());
            } catch (JSONException e1) {
              e1.printStackTrace();
            }
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> map = GsonTypeAdapter.buildGson().fromJson(error.toString(), type);
            result.success(map);
          }
        });
      } catch (Exception e) {
        // Catches only exceptions thrown synchronously by the argument cast or the addRoom call
        // itself; later failures arrive in onError.
        result.success(getError(e));
      }
    } else if ("delRoom".equals(call.method)) {
      try {
        // This is the bare room id. The Flutter codec decodes a Dart int that fits in 32 bits as
        // Integer, so id 5 works, while 3000000000 arrives as Long and fails the cast into
        // getError.
        Integer id = call.arguments();
        HomeManagerAPI.delRoom(id, new HomeManagerAPI.HomeCallback() {
          @Override
          public void onResult(JSONObject data) {
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> map = GsonTypeAdapter.buildGson().fromJson(data.toString(), type);
            result.success(map);
          }

          @Override
          public void onError(Throwable e) {
            JSONObject error = new JSONObject();
            try {
              error.put("code", -1);
              error.put("msg", e.getMessage());
            } catch (JSONException e1) {
              e1.printStackTrace();
            }
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> map = GsonTypeAdapter.buildGson().fromJson(error.toString(), type);
            result.success(map);
          }
        });
      } catch (Exception e) {
        result.success(getError(e));
      }
    } else if ("qryRooms".equals(call.method)) {
      try {
        // qryRooms reads no arguments.
        HomeManagerAPI.qryRooms(new HomeManagerAPI.HomeCallback() {
          @Override
          public void onResult(JSONObject data) {
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> map = GsonTypeAdapter.buildGson().fromJson(data.toString(), type);
            result.success(map);
          }

          @Override
          public void onError(Throwable e) {
            JSONObject error = new JSONObject();
            try {
              error.put("code", -1);
              error.put("msg", e.getMessage());
            } catch (JSONException e1) {
              e1.printStackTrace();
            }
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> map = GsonTypeAdapter.buildGson().fromJson(error.toString(), type);
            result.success(map);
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
   * Example: an exception with message "offline" yields {code: -1, msg: offline}; a null message
   * makes org.json drop msg, leaving only code.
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
    return GsonTypeAdapter.buildGson().fromJson(error.toString(), type);
  }
}
