/*
 * Carries five health and user-control calls from Flutter over the "HealthManagerPlugin" channel
 * into UserManagerApi and HealthRepositoryAPI. onMethodCall reads the named arguments for the
 * chosen method, gets an Observable<String> and hands it to subscribeOn. subscribeOn parses each
 * emitted JSON string into a Map for result.success. Failures are also sent through
 * result.success, as maps from getError.
 */
package com.smarthome.erazlsdk;

import com.peldebex.api.HealthRepositoryAPI;
import com.peldebex.api.UserManagerApi;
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

public class HealthManagerPlugin implements MethodChannel.MethodCallHandler {
  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    // Must match the channel name the Dart side opens.
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "HealthManagerPlugin");
    channel.setMethodCallHandler(new HealthManagerPlugin());
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    Observable<String> observable = null;
    // Method names not matched below get notImplemented.
    if ("userControl".equals(call.method)) {
      String eventId = call.argument("eventId");
      Map<String, Object> params = call.argument("params");
      observable = UserManagerApi.userControl(eventId, params);
      subscribeOn(observable, result);
    } else if ("healthUserBind".equals(call.method)) {
      String eventId = call.argument("eventId");
      String userId = call.argument("userId");
      String devId = call.argument("devId");
      observable = HealthRepositoryAPI.healthUserBind(eventId, userId, devId);
      subscribeOn(observable, result);
    } else if ("healthQuery".equals(call.method)) {
      String eventId = call.argument("eventId");
      String userId = call.argument("userId");
      observable = HealthRepositoryAPI.healthQuery(eventId, userId);
      subscribeOn(observable, result);
    }else if ("qryBlood".equals(call.method)) {
      String userId = call.argument("userId");
      observable = HealthRepositoryAPI.qryBlood(userId);
      subscribeOn(observable, result);
    }else if ("qryTemperature".equals(call.method)) {
      String userId = call.argument("userId");
      observable = HealthRepositoryAPI.qryTemperature(userId);
      subscribeOn(observable, result);
    } else {
      result.notImplemented();
    }
  }

  private void subscribeOn(Observable<String> observable, final MethodChannel.Result result) {
    if (null != observable) {
      try {
        // Upstream work runs on the RxJava I/O pool, and observeOn moves the callbacks to the
        // Android main thread, where Flutter expects Result to be called.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
          @Override
          public void onSubscribe(Disposable d) {
          }

          @Override
          public void onNext(String o) {
            // The anonymous TypeToken keeps the generic Map<String, Object> type at runtime, so
            // Gson builds a map rather than an untyped object.
            Type type = new TypeToken<Map<String, Object>>(){}.getType();
             Map<String, Object> map = GsonTypeAdapter.buildGson().fromJson(o, type);
            result.success(map);
          }

          @Override
          public void onError(Throwable e) {
            // Reported through success rather than result.error, so the Dart side reads a map with
            // ret -1 instead of catching a PlatformException.
            result.success(getError(e));
          }

          @Override
          public void onComplete() {
          }
        });
      } catch (Exception e) {
        // Catches only exceptions thrown while the subscription is set up; failures of the running
        // stream reach onError.
        result.success(getError(e));
      }
    }
  }

  /**
   * Puts ret -1 and the exception message into a JSONObject, then parses its text with the same
   * Gson as normal replies, so both arrive as the same map type. Example: message "timeout" gives
   * {ret: -1, msg: timeout}; a null message makes org.json drop the msg key.
   */
  private Map<String, Object> getError(Throwable e) {
    JSONObject error = new JSONObject();
    try {
      error.put("ret", -1);
      error.put("msg", e.getMessage());
    } catch (JSONException e1) {
      e1.printStackTrace();
    }
    Type type = new TypeToken<Map<String, Object>>(){}.getType();
    return GsonTypeAdapter.buildGson().fromJson(error.toString(), type);
  }
}
