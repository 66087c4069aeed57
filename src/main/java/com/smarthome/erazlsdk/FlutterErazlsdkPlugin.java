/*
 * Entry point of the Flutter plugin. registerWith opens the "erazlsdk" channel and registers the
 * sibling channel plugins on the same registrar, keeping the channel, activity and context in
 * static fields that the rest of the class reads. Dart calls init to start EraZLSDK with a base
 * URL and app id, and callback to attach a PeldeBexMessageListener. That listener posts each event
 * to a main-looper Handler, which forwards it to Dart as onRecvData or onStateChange. The channel
 * also answers Wi-Fi queries gated on location services and permission, plus app-version,
 * URL-opening and update-check calls. Destroying the view calls EraZLSDK.deInit.
 */
package com.smarthome.erazlsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.peldebex.api.PeldeBexMessageListener;
import com.peldebex.api.PeldeBexMessageManager;
import com.peldebex.api.EraZLSDK;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.smarthome.common.CommonUtil;
import com.smarthome.common.GsonTypeAdapter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterNativeView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FlutterErazlsdkPlugin implements MethodChannel.MethodCallHandler, PluginRegistry.ViewDestroyListener {
    /**
     * Set by registerWith and used by the Handler to send events to Dart; the listener posts
     * events only while it is non-null.
     */
    static MethodChannel channel;

    /**
     * Holds the registrar's activity rather than an application context, so the startActivity
     * calls below need no new-task flag.
     */
    static Context context;

    /**
     * Used for the location system service, the settings screen and the permission prompt.
     */
    private static Activity activity;


    @Override
    public boolean onViewDestroy(FlutterNativeView view) {
        try {
            EraZLSDK.deInit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // The same instance is both the view-destroy listener and the channel handler, so deInit
        // and method calls go through one object.
        FlutterErazlsdkPlugin instance = new FlutterErazlsdkPlugin();
        registrar.addViewDestroyListener(instance);
        context = registrar.activity();
        activity = registrar.activity();
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "erazlsdk");
        FlutterErazlsdkPlugin.channel = channel;
        channel.setMethodCallHandler(instance);
        // Each sibling plugin opens its own channel on the same messenger, so this one
        // registration call opens every channel.
        UserManagerPlugin.registerWith(registrar);
        VariableManagerPlugin.registerWith(registrar);
        HomeManagerPlugin.registerWith(registrar);
        DeviceManagerPlugin.registerWith(registrar);
        SceneManagerPlugin.registerWith(registrar);
        EventManagerPlugin.registerWith(registrar);
        RelationManagerPlugin.registerWith(registrar);
        MsgRepositoryPlugin.registerWith(registrar);
        FamilyRepositoryPlugin.registerWith(registrar);
        HealthManagerPlugin.registerWith(registrar);
    }

    /**
     * Bound to the main looper because channel.invokeMethod must run on the platform thread, and
     * listener callbacks may arrive on another thread. what 1 carries received data and what 2 a
     * state change, each as JSON text. Other values are ignored. A JsonSyntaxException from
     * parsing drops that event after printing the stack trace, so Dart never sees it.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // msg.obj is already the JSON string set by the listener; String.valueOf
                        // just types it.
                        String target = String.valueOf(msg.obj);
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> toMap = GsonTypeAdapter.buildGson().fromJson(target, type);
                        channel.invokeMethod("onRecvData", toMap);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        String target = String.valueOf(msg.obj);
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> toMap = GsonTypeAdapter.buildGson().fromJson(target, type);
                        channel.invokeMethod("onStateChange", toMap);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("callback".equals(call.method)) {
            // Starts the SDK message stream with a listener that turns each JSON object into a
            // string and posts it to handler. The reply true is sent at once, before any event
            // arrives.
            PeldeBexMessageManager.startMessage(new PeldeBexMessageListener() {
                @Override
                public void init(String s) {
                }

                @Override
                public void onRecv(JSONObject jsonObject) {
                    // With no channel there is nowhere to deliver the event, so it is dropped
                    // rather than queued.
                    if (channel != null) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = jsonObject.toString();
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onStateChange(JSONObject state) {
                    if (channel != null) {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = state.toString();
                        Log.e("TAG  onStateChange", state.toString());
                        handler.sendMessage(message);
                    }
                }
            });
            result.success(true);
        } else if (call.method.equals("init")) {
            // Both baseUrl and appId must be present, or the reply is false. appId goes through
            // String.valueOf and Integer.parseInt, so 1001 and "1001" both give 1001. "abc", or an
            // int beyond 32 bits such as 3000000000, throws NumberFormatException, which is caught
            // below and answered as false.
            Map param = call.arguments();
            if (!param.containsKey("baseUrl") || !param.containsKey("appId")) {
                result.success(false);
                return;
            }
            String baseUrl = String.valueOf(param.get("baseUrl"));
            String appId = String.valueOf(param.get("appId"));
            try {
                EraZLSDK.init(context, baseUrl, Integer.parseInt(appId));
                result.success(true);
            } catch (Exception e) {
                e.printStackTrace();
                result.success(false);
            }
        } else if (call.method.equals("getPlatformVersion")) {
            // For example, replies "Android 10" on a device whose release string is "10".
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if ("appVersion".equals(call.method)) {
            // Replies the versionName, or an empty string if the package lookup fails.
            result.success(getVerName(context));
        } else if ("qryWifiList".equals(call.method)) {
            // Wi-Fi scan results and the current SSID are only given to apps with location
            // services on and location permission granted. If either is missing, this branch opens
            // the settings screen or the permission prompt and answers code -1 without scanning.
            boolean locServiceOpen = checkGPSIsOpen(activity);
            if (!locServiceOpen) {
                Toast.makeText(context, "扫描Wi-Fi信息,需要开启GPS", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivityForResult(intent, 11);
                result.success(locationNeeded("扫描Wi-Fi信息,需要开启GPS"));
                return;
            }
            // Only coarse location is checked. Once it is granted, qryWifiList may still reply
            // only after its 15000 ms rescan.
            String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION};
            int code = context.checkSelfPermission(perms[0]);
            if (code != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "扫描Wi-Fi信息,需要开启GPS权限", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(activity, perms, 1);
                result.success(locationNeeded("扫描Wi-Fi信息,需要开启GPS权限"));
                return;
            }
            qryWifiList(result);
        } else if ("getCurrentWifiSSID".equals(call.method)) {
            // Without location services or permission the SSID can't be read: the reply is null.
            boolean locServiceOpen = checkGPSIsOpen(activity);
            if (!locServiceOpen) {
                Toast.makeText(context, "配置主机设备,请开启GPS", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivityForResult(intent, 11);
                result.success(null);
                return;
            }
            String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION};
            int code = context.checkSelfPermission(perms[0]);
            if (code != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "配置主机设备,请开启GPS权限", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(activity, perms, 1);
                result.success(null);
                return;
            }
            // On API 27 the reply may be "unknown"; see getWifiSSID.
            result.success(getWifiSSID(context));
        } else if ("openSettingsURL".equals(call.method)) {
            // Opens the system Wi-Fi settings if a context exists; the reply is null either way.
            if (context != null) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(intent);
            }
            result.success(null);
        } else if ("openURL".equals(call.method)) {
            Map param = call.arguments();
            // "AndroidUrl" wins when both keys are present. With neither key, nothing opens and
            // the reply is still null.
            if (param.containsKey("AndroidUrl")) {
                String openUrl = String.valueOf(param.get("AndroidUrl"));
                Intent intent = new Intent();
                // This is a substring test, so any URL containing "tel" anywhere gets ACTION_VIEW.
                // Every other URL is sent as an intent with data and no action.
                if (openUrl.contains("tel")) {
                    intent.setAction(Intent.ACTION_VIEW);
                }
                intent.setData(Uri.parse(openUrl));
                context.startActivity(intent);
            } else if (param.containsKey("url")) {
                String openUrl = String.valueOf(param.get("url"));
                Intent intent = new Intent();
                if (openUrl.contains("tel")) {
                    intent.setAction(Intent.ACTION_VIEW);
                }
                intent.setData(Uri.parse(openUrl));
                context.startActivity(intent);
            }
            result.success(null);
        } else if ("checkForUpdate".equals(call.method)) {
            // Builds a fixed answer: code 200, data.result 0, the current versionName and a
            // constant description. Nothing is actually checked here.
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            try {
                data.put("version", getVerName(context));
                data.put("description", "启动后App,将自动检查更新，请根据提示进行操作");
                data.put("result", 0);
                json.put("code", 200);
                json.put("msg", "启动后App,将自动检查更新，请根据提示进行操作");
                json.put("data", data);
            } catch (Exception e) {

            }
            // Writing the JSON as text and parsing it back turns the nested data object into a
            // nested Map the Flutter codec can send.
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            result.success(buildGson().fromJson(json.toString(), type));
        } else if ("openAppStoreURL".equals(call.method)) {
            // nothing to open here; the reply is null
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    /**
     * The qryWifiList reply when location services or permission are missing: code -1 and msg.
     */
    private static Map<String, Object> locationNeeded(String msg) {
        Map<String, Object> pam = new HashMap<>();
        pam.put("code", -1);
        pam.put("msg", msg);
        return pam;
    }

    /**
     * 检查GPS是否打开 true:打开
     */
    private boolean checkGPSIsOpen(Activity activity) {
        // Only the GPS provider counts, so a network-only location mode is reported as off. A
        // missing LocationManager also gives false.
        LocationManager locationManager
                = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static String getVerName(Context context) {
        // Stays an empty string when the package manager can't find this package.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    public static String getWifiSSID(Context context) {
        // The range test admits only API 27. There the SSID comes from the active network's extra
        // info, and "unknown" is returned when no network is connected or it has no extra info.
        if (Build.VERSION.SDK_INT > 26 && Build.VERSION.SDK_INT < 28) {
            if (Build.VERSION.SDK_INT == 27) {
                ConnectivityManager conManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.getExtraInfo() != null) {
                    return networkInfo.getExtraInfo().replace("\"", "");
                }
            }
            return "unknown";
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The platform wraps the SSID in double quotes; removing them turns "\"Home\"" into Home.
        return wm.getConnectionInfo().getSSID().replace("\"", "");
    }

    private void qryWifiList(MethodChannel.Result result) {
        // Replies code 3 when Wi-Fi is off. Cached scan results are answered at once with code 0.
        // If the cache is empty, a new scan starts and the reply comes about 15 s later.
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            List<ScanResult> scanResultList = wifiManager.getScanResults();
            // An empty or null cache triggers startScan and a delayed re-read instead of an
            // immediate empty reply.
            if (scanResultList == null || scanResultList.size() <= 0) {
                try {
                    wifiManager.startScan();
                    // After 15000 ms the results are read again. The reply is code 0 with SSIDs,
                    // code 2 if there are still none, or code 3 if Wi-Fi was switched off
                    // meanwhile.
                    CommonUtil.runMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<ScanResult> refreshList = wifiManager.getScanResults();
                            if (wifiManager.isWifiEnabled()) {
                                if (refreshList != null && refreshList.size() > 0) {
                                    List<String> wifiList = new ArrayList<>();
                                    for (ScanResult scanResult : refreshList) {
                                        // Null entries and empty SSIDs, which hidden networks
                                        // report, are skipped. Repeated names from several access
                                        // points are kept, so the list can hold duplicates.
                                        if (scanResult != null && !TextUtils.isEmpty(scanResult.SSID)) {
                                            wifiList.add(scanResult.SSID);
                                        }
                                    }
                                    Map<String, Object> pam = new HashMap<>();
                                    pam.put("code", 0);
                                    pam.put("msg", "success");
                                    pam.put("data", wifiList);
                                    result.success(pam);
                                } else {
                                    Map<String, Object> pam = new HashMap<>();
                                    pam.put("code", 2);
                                    pam.put("msg", "未发现周围Wi-Fi信息");
                                    result.success(pam);
                                }
                            } else {
                                Map<String, Object> pam = new HashMap<>();
                                pam.put("code", 3);
                                pam.put("msg", "请开启Wi-Fi");
                                result.success(pam);
                            }
                        }
                    }, 15000L);

                } catch (Exception e) {
                    // If startScan or the scheduling throws, the reply is code 2, the same as
                    // finding no networks.
                    Map<String, Object> pam = new HashMap<>();
                    pam.put("code", 2);
                    pam.put("msg", "未发现周围Wi-Fi信息");
                    result.success(pam);
                }
            } else {
                // Uses the cached results as they are: ["Home", "Office"] becomes code 0 with that
                // list as data.
                List<String> wifiList = new ArrayList<>();
                for (ScanResult scanResult : scanResultList) {
                    if (scanResult != null && !TextUtils.isEmpty(scanResult.SSID)) {
                        wifiList.add(scanResult.SSID);
                    }
                }
                Map<String, Object> pam = new HashMap<>();
                pam.put("code", 0);
                pam.put("msg", "success");
                pam.put("data", wifiList);
                result.success(pam);
            }
        } else {
            Map<String, Object> pam = new HashMap<>();
            pam.put("code", 3);
            pam.put("msg", "请开启Wi-Fi");
            result.success(pam);
        }
    }

    /**
     * Calls GsonTypeAdapter.buildGson(), the same builder the Handler uses, so update-check
     * replies are parsed like event maps.
     */
    private static Gson buildGson() {
        return GsonTypeAdapter.buildGson();
    }
}
