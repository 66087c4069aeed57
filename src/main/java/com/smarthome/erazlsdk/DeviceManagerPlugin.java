/*
 * Bridges the Flutter method channel "DeviceManagerPlugin" to static DeviceManagerApi calls.
 * onMethodCall picks a branch by method name, unpacks the channel arguments and forwards them.
 * Some calls return an RxJava Observable of a JSON string, which subscribeOn runs on the io
 * scheduler and decodes into a Map on the main thread. The others take a DeviceCallback whose
 * JSONObject response is turned into a Map through Gson. Handled failures go back as an ordinary
 * success value, a map with code -1 and the exception message. The static context saved by
 * registerWith must be set before configBroadbandMode or configHostDeviceSsid run.
 */
package com.smarthome.erazlsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.text.TextUtils;

import com.peldebex.api.DeviceManagerApi;
import com.peldebex.api.DeviceManagerApi.DeviceCallback;
import com.google.gson.reflect.TypeToken;
import com.smarthome.common.CommonUtil;
import com.smarthome.common.GsonTypeAdapter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel handler with no instance state of its own. Every branch replies through the Result it is
 * given, either at once or later from a callback or Observable.
 */
public class DeviceManagerPlugin implements MethodCallHandler {

    /**
     * Static, so one context is shared by every instance and is replaced each time registerWith
     * runs. Only configBroadbandMode and configHostDeviceSsid read it.
     */
    static Context context;
    /**
     * Plugin registration.
     */
    public static void registerWith(Registrar registrar) {
        // This must run before any call that needs context, or those branches see null and fall
        // into their exception handlers.
        context = registrar.activeContext();
        // The channel name has to match, character for character, the name used on the Dart side,
        // or no calls arrive here.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "DeviceManagerPlugin");
        channel.setMethodCallHandler(new DeviceManagerPlugin());
    }

    /**
     * Dispatches on call.method through an if/else chain, so only the first matching name runs and
     * an unknown name reaches notImplemented. Branches that call getError, getError1 or
     * result.success inside a catch turn thrown exceptions into a map with code -1 rather than a
     * platform error.
     */
    @Override
    public void onMethodCall(MethodCall call, final Result result) {
        if ("qryLightMode".equals(call.method)) {
            String devId = call.argument("devId");
            // Observable-based branches hand the result to subscribeOn, which answers
            // asynchronously once the Observable emits or fails.
            Observable<String> observable = DeviceManagerApi.qryLightMode(devId);
            subscribeOn(observable, result);
        } else if ("setLightMode".equals(call.method)) {

            String id = call.argument("id");
            String devId = call.argument("devId");
            String name = call.argument("name");
            String cmd = call.argument("cmd");
            Map<String, Object> params = call.argument("params");

            // params is a Map<String, Object> from the channel and is forwarded as is.
            Observable<String> observable = DeviceManagerApi.setLightMode(id, devId, name, cmd, params);
            subscribeOn(observable, result);
        } else if ("delLightMode".equals(call.method)) {
            String id = call.argument("id");
            Observable<String> observable = DeviceManagerApi.delLightMode(id);
            subscribeOn(observable, result);
        } else if ("qryMultiSwitch".equals(call.method)) {
            String devId = call.argument("devId");
            Integer channel = call.argument("channel");
            // -1 from Dart means no specific channel, so null is forwarded; for example 2 passes 2
            // and -1 passes null. The argument must be present, because a null Integer is unboxed
            // for this comparison outside any try block.
            Observable<String> observable = DeviceManagerApi.qryMultiSwitch(devId, channel == -1 ? null : channel);
            subscribeOn(observable, result);
        } else if ("delMultiSwitch".equals(call.method)) {

            String devId = call.argument("devId");
            Integer channel = call.argument("channel");
            // Uses the same -1 to null convention as qryMultiSwitch, so both calls agree on how
            // "all channels" is encoded.
            Observable<String> observable = DeviceManagerApi.delMultiSwitch(devId, channel == -1 ? null : channel);
            subscribeOn(observable, result);
        } else if ("qryProduct".equals(call.method)) {
            String language = call.argument("language");
            // A missing or empty language defaults to "zh", so the API always receives a language
            // code.
            if(TextUtils.isEmpty(language)){
                language = "zh";
            }
            String productCode = call.argument("productCode");
            // productCode and productType are sent as empty strings rather than null when absent,
            // so the API receives a String in all three positions.
            if(TextUtils.isEmpty(productCode)){
                productCode = "";
            }
            String productType = call.argument("productType");
            if(TextUtils.isEmpty(productType)){
                productType = "";
            }
            Observable<String> observable = DeviceManagerApi.qryProduct(language, productCode, productType);
            subscribeOn(observable, result);
        } else if ("authBindWish".equals(call.method)) {
            String ssid = call.argument("ssid");
            // A missing ssid is sent as an empty string rather than null.
            if(TextUtils.isEmpty(ssid)){
                ssid = "";
            }
            Observable<String> observable = DeviceManagerApi.authBindWish(ssid);
            subscribeOn(observable, result);
        } else if ("preBindDevice".equals(call.method)) {
            String chipId = call.argument("chipId");
            String productCode = call.argument("productCode");

            String devName = call.argument("devName");
            String devLocate = call.argument("devLocate");
            // No defaults apply here, so any of the four fields absent from the call reaches
            // preBindDevice as null.
            Observable<String> observable = DeviceManagerApi.preBindDevice(chipId, productCode, devName, devLocate);
            subscribeOn(observable, result);
        } else if ("qryMeteringPeriods".equals(call.method)) {
            String devId = call.argument("devId");
            String timeUnit = call.argument("timeUnit");
            Integer start = call.argument("start");
            Integer end = call.argument("end");
            // The API takes start and end before timeUnit, so this order differs from the order in
            // which the arguments are read.
            Observable<String> observable = DeviceManagerApi.qryMeteringPeriods(devId, start, end, timeUnit);
            subscribeOn(observable, result);
        } else if ("exportSubDevice".equals(call.method)) {
            String devId = call.argument("devId");
            Integer subId = call.argument("subId");
            Observable<String> observable = DeviceManagerApi.exportSubDevice(devId, subId);
            subscribeOn(observable, result);
        } else if ("importSubDevice".equals(call.method)) {
            String devId = call.argument("devId");
            String exportId = call.argument("exportId");
            String name = null;
            // name and locate stay null unless the caller supplied those keys, and importSubDevice
            // receives them that way.
            if(call.hasArgument("name")){
                name = call.argument("name");
            }
            String locate = null;
            if(call.hasArgument("locate")){
                locate = call.argument("locate");
            }
            Observable<String> observable = DeviceManagerApi.importSubDevice(devId, exportId, name, locate);
            subscribeOn(observable, result);
        } else if ("editSuperPanel".equals(call.method)) {
            String devId = call.argument("devId");
            // The Dart keys "button" and "type" are renamed here to the id and switchType
            // parameters of editSuperPanel.
            Integer id = call.argument("button");
            Integer switchType = call.argument("type");
            String title = call.argument("title");
            try {
                String sceneId = call.argument("sceneId");
                List rawActionList = call.argument("actionList");

                JSONArray actionList = new JSONArray();
                // A non-empty "actionList" becomes the JSONArray directly. A null or empty list
                // leaves the empty array, which triggers the single-map fallback below.
                if(rawActionList != null && rawActionList.size() > 0){
                    actionList = new JSONArray(rawActionList);
                }
                // fall back to a single "actions" map when no action list is given
                if(actionList.length() <= 0){
                    Map rawActions = call.argument("actions");
                    actionList = new JSONArray();
                    // The fallback array holds exactly one JSONObject built from the "actions"
                    // map, so editSuperPanel always receives a JSONArray.
                    actionList.put(new JSONObject(rawActions));
                }
                Observable<String> observable = DeviceManagerApi.editSuperPanel(devId, id, switchType, title, sceneId, actionList);
                subscribeOn(observable, result);
            } catch (Exception e) {
                // Anything thrown while building the arrays or calling the API is answered as a
                // success map with code -1 and the exception message.
                result.success(getError1(e));
            }
        } else if ("qrySuperPanel".equals(call.method)) {
            String devId = call.argument("devId");
            try {
                Observable<String> observable = DeviceManagerApi.qrySuperPanel(devId);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError1(e));
            }
        } else if ("addUserForSmartLock".equals(call.method)) {
            try {
                // The "data" map from the channel is changed in place by adding dev_id and
                // user_type. If "data" is absent, the put throws and the catch below reports it.
                Map data = call.argument("data");
                data.put("dev_id", (String) call.argument("devId"));
                // user_type is always overwritten with this fixed literal, whatever the caller put
                // under that key.
                data.put("user_type", "密码");
                DeviceManagerApi.addUserForSmartLock(data, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        // Gson needs a TypeToken subclass to keep the generic Map<String, Object>
                        // type at runtime; the response is serialised to text and parsed back into
                        // that map.
                        java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                        result.success(authRes);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Builds the same code -1 and msg shape as getError, inline, so the Dart
                        // side can test code on success and failure alike.
                        JSONObject response = new JSONObject();
                        try {
                            response.put("code", -1);
                            response.put("msg", t.getMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                        // The error is delivered through success, not Result.error, so the Dart
                        // future completes normally with the error map.
                        result.success(authRes);
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("appAddDump")) {
            try {
                // The three string arguments are cast directly; a missing key passes null to
                // appAddDump.
                DeviceManagerApi.appAddDump((String) call.argument("chipId"), (String) call.argument("devName"), (String) call.argument("devLocate"), new DeviceCallback() {
                            @Override
                            public void onResult(JSONObject response) {
                                java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                                }.getType();
                                Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                                result.success(authRes);
                            }
                            @Override
                            public void onError(Throwable t) {
                                JSONObject response = new JSONObject();
                                try {
                                    response.put("code", -1);
                                    response.put("msg", t.getMessage());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                                }.getType();
                                Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                                result.success(authRes);
                            }
                        });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("appDevDel")) {
            try {
                // The whole channel payload here is a single String, not a map, so the Dart side
                // must send the identifier itself as the argument; any other type fails the cast
                // and is reported by the catch.
                DeviceManagerApi.appDevDel((String) call.arguments(), new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                        result.success(authRes);
                    }

                    @Override
                    public void onError(Throwable t) {
                        JSONObject response = new JSONObject();
                        try {
                            response.put("code", -1);
                            response.put("msg", t.getMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                        result.success(authRes);
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("appVoice")) {
            try {
                // Like appDevDel, the raw arguments are cast to one String and passed on.
                DeviceManagerApi.appVoice((String) call.arguments(), new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                        result.success(authRes);
                    }

                    @Override
                    public void onError(Throwable t) {
                        JSONObject response = new JSONObject();
                        try {
                            response.put("code", -1);
                            response.put("msg", t.getMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                        result.success(authRes);
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("appSendWiseCmd")) {
            try {
                String devId = call.argument("devId");
                Map data = call.argument("data");
                // Copies each top-level entry of "data" into a JSONObject. A JSONException from a
                // single put is only printed, and the command is still sent with whatever keys
                // were copied.
                JSONObject dataJson = new JSONObject();
                try {
                    for (String key : (Set<String>) data.keySet()) {
                        dataJson.put(key, data.get(key));
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
                // The command body goes to the API as a JSON string, not as a map.
                DeviceManagerApi.appSendWiseCmd(devId, dataJson.toString(), new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                        result.success(authRes);
                    }

                    @Override
                    public void onError(Throwable t) {
                        JSONObject response = new JSONObject();
                        try {
                            response.put("code", -1);
                            response.put("msg", t.getMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                        result.success(authRes);
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("appSendCmd")) {
            try {
                String devId = call.argument("devId");
                Map data = call.argument("data");
                JSONObject dataJson = new JSONObject();
                try {
                    // Same one-level copy as appSendWiseCmd. A null "data" throws here and is
                    // answered by the outer catch.
                    for (String key : (Set<String>) data.keySet()) {
                        dataJson.put(key, data.get(key));
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
                DeviceManagerApi.appSendCmd(devId, dataJson.toString(), new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                        result.success(authRes);
                    }
                    @Override
                    public void onError(Throwable t) {
                        JSONObject response = new JSONObject();
                        try {
                            response.put("code", -1);
                            response.put("msg", t.getMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                        result.success(authRes);
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("codeLibTestV1")) {
            try {
                // Forwards devId, file and cmd as strings; a missing key passes null.
                DeviceManagerApi.codeLibTestV1((String) call.argument("devId"),(String) call.argument("file"), (String) call.argument("cmd"),new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                        result.success(authRes);
                    }

                    @Override
                    public void onError(Throwable t) {
                        JSONObject response = new JSONObject();
                        try {
                            response.put("code", -1);
                            response.put("msg", t.getMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                        result.success(authRes);
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("codeLibTestV2")) {
            try {
                // Forwards devId and remoteId as strings to the second version of the code library
                // test call.
                DeviceManagerApi.codeLibTestV2((String) call.argument("devId"),(String) call.argument("remoteId"),new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                        result.success(authRes);
                    }

                    @Override
                    public void onError(Throwable t) {
                        JSONObject response = new JSONObject();
                        try {
                            response.put("code", -1);
                            response.put("msg", t.getMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                        result.success(authRes);
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("configBroadbandMode")) {
            try {
                String devType = (String) call.argument("devType");
                Integer timeout = (Integer) call.argument("timeout");
                // devType arrives as a string and is parsed to an int; "3" becomes 3. A
                // non-numeric or null value throws NumberFormatException, which the catch turns
                // into an error map.
                DeviceManagerApi.configBroadbandMode(context, Integer.parseInt(devType), timeout, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        // Callback responses in this and later branches go through getMapObject
                        // and getError instead of inline Gson code, but produce the same map
                        // shapes.
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("configHostDeviceSsid")) {
            try {
                final String ssid = (String) call.argument("ssid");
                final String password = (String) call.argument("password");
                // cmd is optional; null selects the two-argument configHostDevice overload in
                // configHostDeviceSsid.
                String cmd = null;
                if (call.hasArgument("cmd")) {
                    cmd = (String) call.argument("cmd");
                }

                try {
                    // Uses the application context derived from the static context, so the system
                    // service is not tied to a single activity.
                    final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    // The request asks for a Wi-Fi transport that also reports internet
                    // capability.
                    NetworkRequest request = new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .build();
                    // onAvailable only calls the base method. Registering the callback still files
                    // a request with ConnectivityManager for the duration below.
                    final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                        }
                    };
                    connectivityManager.registerNetworkCallback(request, networkCallback);
                    // Copied into a final local so the anonymous Runnable may capture it, since
                    // cmd is reassigned above.
                    final String finalCmd = cmd;
                    // Configuration starts only after 5000 ms on the main thread, while the
                    // network callback is registered; the Result is answered later from
                    // configHostDeviceSsid.
                    CommonUtil.runMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            configHostDeviceSsid(finalCmd, ssid, password, result);
                        }
                    }, 5000);
                    // The network callback is removed 10000 ms after registration, 5000 ms after
                    // configuration starts, whether or not configuration has finished.
                    CommonUtil.runMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectivityManager.unregisterNetworkCallback(networkCallback);
                        }
                    }, 10000);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the connectivity setup throws, for example with a null context,
                    // configuration runs at once without the delay or the network callback.
                    configHostDeviceSsid(cmd, ssid, password, result);
                }
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("delSubDev")) {
            try {
                // A non-Integer devSubId fails the cast inside the try and comes back as an error
                // map.
                Integer devSubId = (Integer) call.argument("devSubId");
                DeviceManagerApi.delSubDev(devSubId, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("delUserForSmartLock")) {
            try {
                String devId = (String) call.argument("devId");
                // userId must be an Integer on the Dart side; a missing value passes null to
                // delUserForSmartLock.
                Integer userId = (Integer) call.argument("userId");
                DeviceManagerApi.delUserForSmartLock(devId, userId, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("modSubDev")) {
            try {
                String devId = call.argument("devId");
                Integer type = call.argument("type");
                Map data = call.argument("data");
                // dev_id and type are written into the caller's "data" map, replacing any values
                // already under those keys.
                data.put("dev_id", devId);
                data.put("type", type);
                DeviceManagerApi.modSubDev(data, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("qryIr433Ac")) {
            try {
                // The whole payload is the device id as a String.
                String devId = (String) call.arguments();
                DeviceManagerApi.qryIr433Ac(devId, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("qryIr433Brand")) {
            try {
                // The raw argument map is forwarded unchanged; its keys are whatever qryIr433Brand
                // expects.
                Map data = (Map) call.arguments();
                DeviceManagerApi.qryIr433Brand(data, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("qryIr433DevType")) {
            try {
                // Takes no arguments; only the callback is passed.
                DeviceManagerApi.qryIr433DevType(new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("qryIr433Keys")) {
            try {
                String devId = (String) call.argument("devId");
                Integer subId = (Integer) call.argument("subId");
                // Builds the query map with dev_id and sub_id from separate channel arguments, so
                // the API sees the snake_case keys.
                Map<String, Object> vals = new HashMap<>();
                vals.put("dev_id", devId);
                vals.put("sub_id", subId);
                DeviceManagerApi.qryIr433Keys(vals, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if(call.method.equals("qryIr433KeysById")){
            try{
                // Calls the same qryIr433Keys as the branch above, but the payload is only the
                // device id and no sub_id key is added to the query map.
                String devId = (String)call.arguments();
                Map<String, Object> vals = new HashMap<>();
                vals.put("dev_id", devId);
                DeviceManagerApi.qryIr433Keys(vals, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            }catch(Exception e){
                result.success(getError(e));
            }
        } else if (call.method.equals("qryIr433Remote")) {
            try {
                // Forwards the raw argument map like qryIr433Brand.
                Map data = (Map) call.arguments();
                DeviceManagerApi.qryIr433Remote(data, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("qryIr433RemoteByName")) {
            try {
                // The payload is one String passed as the name to search by.
                String name = (String) call.arguments();
                DeviceManagerApi.qryIr433RemoteByName(name, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("qryIr433RemoteByType")) {
            try {
                // The payload is one String used as the type filter.
                String type = (String) call.arguments();
                DeviceManagerApi.qryIr433RemoteByType(type, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("qryRecordForSmartLock")) {
            try {
                String devId = (String) call.argument("devId");
                // Uses the overload of qryRecordForSmartLock without a record type.
                DeviceManagerApi.qryRecordForSmartLock(devId, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("qryRecordForSmartLockByType")) {
            try {
                String devId = (String) call.argument("devId");
                Integer type = (Integer) call.argument("type");
                // intValue() requires "type" to be present; a null throws inside the try and comes
                // back as an error map.
                DeviceManagerApi.qryRecordForSmartLock(devId, type.intValue(), new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("qrySubDev")) {
            try {
                // Forwards the raw argument map to qrySubDev unchanged.
                Map data = (Map) call.arguments();
                DeviceManagerApi.qrySubDev(data, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("qryUserForSmartLock")) {
            try {
                Map data = (Map) call.argument("data");
                // As with the other smart-lock calls, dev_id is added to the caller's "data" map
                // before forwarding.
                data.put("dev_id", (String) call.argument("devId"));
                DeviceManagerApi.qryUserForSmartLock(data, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("stopConfigHost")) {
            try {
                // stopConfigHost returns nothing, so the branch replies true at once; only an
                // exception thrown by the call produces an error map.
                DeviceManagerApi.stopConfigHost();
                result.success(Boolean.valueOf(true));
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("updateDevInfo")) {
            try {
                Map data = (Map) call.argument("data");
                // dev_id is written into "data", replacing any dev_id the caller already placed
                // there.
                data.put("dev_id", (String) call.argument("devId"));
                DeviceManagerApi.updateDevInfo(data, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("qryHomeDevs")) {
            try {
                // Takes no arguments and returns the response of qryHomeDevs converted to a map.
                DeviceManagerApi.qryHomeDevs(new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("bindHostDevice")) {
            try {
                String chipId = (String) call.argument("chipId");
                String productCode = (String) call.argument("productCode");
                String devName = (String) call.argument("devName");
                String devLocate = (String) call.argument("devLocate");
                // Uses the Observable path like preBindDevice, with the four string arguments
                // forwarded without defaults.
                Observable<String> observable = DeviceManagerApi.bindHostDevice(chipId, productCode, devName, devLocate);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("learnIr433Key")) {
            try {
                // devId is read as an Integer here, whereas most other branches take it as a
                // String, so the Dart side must send a number for this method.
                Integer devId = (Integer) call.argument("devId");
                Integer subId = (Integer) call.argument("subId");
                String key = (String) call.argument("key");
                Integer type = (Integer) call.argument("type");
                Integer sendNumber = (Integer) call.argument("sendNumber");
                Integer protocolVersion = (Integer) call.argument("protocolVersion");

                DeviceManagerApi.learnIr433Key(devId, subId, key, type, sendNumber, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("binThenLearn")) {
            try {
                Integer devId = (Integer) call.argument("devId");
                Integer subId = (Integer) call.argument("subId");
                Integer type = (Integer) call.argument("type");
                Integer protocolVersion = (Integer) call.argument("protocolVersion");

                // Forwards devId, subId, type and protocolVersion in that order; missing values
                // pass null.
                DeviceManagerApi.binThenLearn(devId, subId, type, protocolVersion, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("doorLockLearn")) {
            try {
                Integer devId = (Integer) call.argument("devId");
                Integer subId = (Integer) call.argument("subId");
                Integer type = (Integer) call.argument("type");
                Integer protocolVersion = (Integer) call.argument("protocolVersion");

                // Takes the same four Integer arguments in the same order as binThenLearn.
                DeviceManagerApi.doorLockLearn(devId, subId, type, protocolVersion, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("delIr433KeyById")) {
            try {
                // The payload is the key id as an Integer; a non-Integer value fails the cast and
                // is reported by the catch.
                Integer keyId = (Integer) call.arguments();
                DeviceManagerApi.delIr433KeyById(keyId, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("multiSwitch")) {
            try {
                String devId = (String) call.argument("devId");
                Integer devChannel = (Integer) call.argument("devChannel");
                Map data = (Map) call.argument("data");

                // devChannel and data are forwarded as read; data is not copied or changed.
                DeviceManagerApi.multiSwitch(devId, devChannel, data, new DeviceCallback() {
                    @Override
                    public void onResult(JSONObject response) {
                        result.success(getMapObject(response));
                    }

                    @Override
                    public void onError(Throwable t) {
                        result.success(getError(t));
                    }
                });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if (call.method.equals("appAddDumpForOld")) {
            try {
                // Takes the same three string arguments as appAddDump but calls appAddDumpForOld
                // and uses the shared helpers for the reply.
                DeviceManagerApi.appAddDumpForOld((String) call.argument("chipId"),
                        (String) call.argument("devName"),
                        (String) call.argument("devLocate"),
                        new DeviceCallback() {
                            @Override
                            public void onResult(JSONObject response) {
                                result.success(getMapObject(response));
                            }

                            @Override
                            public void onError(Throwable t) {
                                result.success(getError(t));
                            }
                        });
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else {
            // Unknown method names are reported as not implemented, which the Dart side receives
            // as a MissingPluginException.
            result.notImplemented();
        }
    }



    /**
     * Chooses the configHostDevice overload by whether cmd is null and answers result with the
     * response map or a code -1 error map. It runs from the delayed Runnable or directly from the
     * fallback path.
     */
    private void configHostDeviceSsid(String cmd, String ssid, String password, final Result result){
        // A null cmd calls the overload without a command argument; any non-null cmd, even an
        // empty one, takes the three-argument overload.
        if(cmd == null){
            DeviceManagerApi.configHostDevice(ssid, password, new DeviceCallback() {
                @Override
                public void onResult(JSONObject response) {
                    java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                    }.getType();
                    Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                    result.success(authRes);
                }

                @Override
                public void onError(Throwable t) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("code", -1);
                        response.put("msg", t.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                    }.getType();
                    Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                    result.success(authRes);
                }
            });
        }else{
            DeviceManagerApi.configHostDevice(ssid, password, cmd, new DeviceCallback() {
                @Override
                public void onResult(JSONObject response) {
                    java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                    }.getType();
                    Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                    result.success(authRes);
                }

                @Override
                public void onError(Throwable t) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("code", -1);
                        response.put("msg", t.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                    }.getType();
                    Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
                    result.success(authRes);
                }
            });
        }

    }
    /**
     * Builds {"code": -1, "msg": message} as a JSONObject and parses it back through Gson into a
     * Map, so errors have the same map form as normal responses. A JSONException while building is
     * only printed, which can leave msg out.
     */
    private Map<String, Object> getError(Throwable t) {
        JSONObject response = new JSONObject();
        try {
            response.put("code", -1);
            response.put("msg", t.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
        }.getType();
        return GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
    }

    /**
     * Serialises the JSONObject to text and parses it into a Map with the shared Gson builder, so
     * the value can travel over the method channel.
     */
    private Map<String, Object> getMapObject(JSONObject data) {
        java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
        }.getType();
        Map<String, Object> mapObject = GsonTypeAdapter.buildGson().fromJson(data.toString(), gsonType);
        return mapObject;
    }

    /**
     * Subscribes to the Observable and answers result from its first emission or its error. If
     * observable is null, nothing is sent back on result.
     */
    private void subscribeOn(Observable<String> observable, final Result result){
        if(observable != null){
            try{
                // Work runs on the io scheduler and results are observed on the Android main
                // thread, so result.success is called on the main thread.
                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(String body) {
                                java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
                                }.getType();
                                Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(body, gsonType);
                                result.success(authRes);
                            }

                            // Stream errors are reported as success with a code -1 map rather than
                            // through Result.error.
                            @Override
                            public void onError(Throwable error) {
                                result.success(getError1(error));
                            }

                            // Nothing happens on completion, because the reply is sent from
                            // onNext.
                            @Override
                            public void onComplete() {

                            }
                        });
            }catch (Exception e){
                // Catches exceptions thrown synchronously while subscribing and reports them with
                // getError.
                result.success(getError(e));
            }
        }
    }

    /**
     * Builds the same code -1 and msg map as getError; the editSuperPanel and qrySuperPanel
     * handlers and the Observable error path use this one.
     */
    private Map<String, Object> getError1(Throwable t) {
        JSONObject response = new JSONObject();
        try {
            response.put("code", -1);
            response.put("msg", t.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        java.lang.reflect.Type gsonType = new TypeToken<Map<String, Object>>() {
        }.getType();
        Map<String, Object> authRes = GsonTypeAdapter.buildGson().fromJson(response.toString(), gsonType);
        return authRes;
    }
}
