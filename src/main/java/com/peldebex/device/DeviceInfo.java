/*
 * Keeps process-wide static settings and identity for the app: the server endpoint (host, port,
 * API, app and resource URLs), appId, secretKey, homeId, session and user ids, and app metadata.
 * Callers set and read these through plain accessors. Three methods derive values from the Android
 * context. getNetworkType reports the current connection, buildDeviceTag composes a device string
 * once, and loadChannelId resolves and persists a stable id. Each of them reads appContext, so
 * setAppContext should come first. Without a context they fall back to defaults such as "App",
 * "0.9.9", 0, or an id that is not stored.
 */
package com.peldebex.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

import com.peldebex.security.IdentityProvider;

public class DeviceInfo {

	/**
	 * Empty by default, not null; the same holds for apiUrl.
	 */
	private static String sessionId="";

	/**
	 * Starts null, unlike sessionId and apiUrl, so getHost returns null until setHost is called.
	 */
	private static String host;

	private static String apiUrl="";

	private static int appVersionCode;

	public static void setPort(int port) {
		DeviceInfo.port = port;
	}

	public static int getPort() {
		return port;
	}

	/**
	 * Defaults to 0 until setPort is called.
	 */
	private static int port;

	public static String getHost() {
		return host;
	}

	public static void setHost(String host) {
		DeviceInfo.host = host;
	}

	public static void setApiUrl(String apiUrl) {
		DeviceInfo.apiUrl = apiUrl;
	}

	public static String getApiUrl() {
		return apiUrl;
	}

    public static void setAppVersionCode(int i) {
        appVersionCode = i;
    }

	public static int getAppVersionCode() {
		return appVersionCode;
	}
    //通道id
    private static String channelId;
    /**
     * Null means not built yet. buildDeviceTag fills it once and reuses it afterwards, and
     * setDeviceTag(null) makes the next call rebuild it.
     */
    private static String deviceTag;


    /**
     * Like resUrl and userId below, starts empty rather than null.
     */
    private static String appUrl = "";

    private static String appVersion;

    private static String appName;
    private static String resUrl = "";

    /**
     * Set by setAppContext. getNetworkType, buildDeviceTag and loadChannelId all read this field
     * directly and fall back to defaults while it is null.
     */
    private static Context appContext;
    private static String userId = "";

    private static String appId;
    private static String secretKey;
    private static String homeId;

	/**
	 * 获取当前网络类型，WiFi 连接时返回1，否则返回getSystemService(Context.TELEPHONY_SERVICE)标准网络码
	 *  NETWORK_TYPE_1xRTT         = 7;
	 * 	NETWORK_TYPE_CDMA          = 4;
	 * 	NETWORK_TYPE_EDGE          = 2;
	 * 	NETWORK_TYPE_EHRPD         = 14;
	 * 	NETWORK_TYPE_EVDO_0        = 5;
	 * 	NETWORK_TYPE_EVDO_A        = 6;
	 * 	NETWORK_TYPE_EVDO_B        = 12;
	 * 	NETWORK_TYPE_GPRS          = 1;
	 * 	NETWORK_TYPE_HSDPA         = 8;
	 * 	NETWORK_TYPE_HSPA          = 10;
	 * 	NETWORK_TYPE_HSPAP         = 15;
	 * 	NETWORK_TYPE_HSUPA         = 9;
	 * 	NETWORK_TYPE_IDEN          = 11;
	 * 	NETWORK_TYPE_LTE           = 13;
	 * 	NETWORK_TYPE_UMTS          = 3;
	 * 	NETWORK_TYPE_UNKNOWN       = 0;
	 */
	public static int getNetworkType() {
		// Without a context the result is 0, the unknown code; the same holds when there is no
		// connectivity service or no available active network.
		if (appContext == null) {
			return 0;
		}
		ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) return 0;  //默认未知
		NetworkInfo activeInfo = manager.getActiveNetworkInfo();
		if (activeInfo == null || activeInfo.isAvailable() == false) {
			return 0;//默认未知
		}
		// WiFi takes precedence: if the WiFi interface is connected or still connecting, 1 is
		// returned even when mobile data is also up, and only otherwise does the mobile network
		// type decide.
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null) {
			NetworkInfo.State state = wifiInfo.getState();
			if (state != null) {
				// 判读WIFI网卡是否连接网络
				if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)
					return 1;
			}
		}
		TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) return 0;  //默认未知
		// Returns the raw telephony code, e.g. 13 on LTE, for any connection that is not WiFi.
		return telephonyManager.getNetworkType();
	}

    public static String buildDeviceTag() {
        // The tag is built only on the first call, and later calls return the cached value even if
        // the app name or version has changed since.
        if (deviceTag == null) {
            deviceTag = Build.MODEL;
            if (deviceTag == null || deviceTag.isEmpty()) {
                deviceTag = "Android";
            }
            // As a side effect these two calls overwrite appName and appVersion with values read
            // from appContext, or with "App" and "0.9.9" when the context is null.
            setAppName(readAppLabel(appContext));
            setAppVersion(readVersionName(appContext));
            // Example: model "AB 100", SDK 33, label "My App" and version "1.2.0" give "Android_AB
            // 100_33:My App:1.2.0", which the next step turns into "Android_AB100_33:MyApp:1.2.0".
            // An empty model yields "Android_Android_33:…".
            deviceTag = String.format(Locale.getDefault(),
                    "Android_%s_%d:%s:%s", deviceTag, Build.VERSION.SDK_INT,
                    getAppName(), getAppVersion());
            // Removes every whitespace character, so the colon-separated fields contain no spaces.
            deviceTag = deviceTag.replaceAll("\\s*", "");
            DeviceInfo.setDeviceTag(deviceTag);
        }
        return deviceTag;
    }

    public static void setDeviceTag(String deviceTag) {
        DeviceInfo.deviceTag = deviceTag;
    }

    public static void setChannelId(String chId) {
        DeviceInfo.channelId = chId;
    }

    public static void setAppVersion(final String version) {
        appVersion = version;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getAppName() {
        return appName;
    }

    public static String loadChannelId() {
        // When nothing is cached, sources are tried in order and the first non-empty value wins:
        // the "channel_id" entry in the "EraZLSDK" preferences, then IdentityProvider.loadId, then
        // IdentityProvider.loadFallbackId, then a random UUID.
        if (null == channelId) {
            SharedPreferences pfs = null;
            // The preferences and IdentityProvider.loadId are consulted only when there is a
            // context. Without one the id comes from the fallback or a fresh UUID and is never
            // written to preferences, so it lives only in memory for this process.
            if (null != appContext) {
                pfs = appContext.getSharedPreferences("EraZLSDK",
                        Context.MODE_PRIVATE);
                if (pfs != null) {
                    channelId = pfs.getString("channel_id", null);
                }
                if (TextUtils.isEmpty(channelId)) {
                    channelId = IdentityProvider.loadId(appContext
							.getApplicationContext());
                }
            }
            if (TextUtils.isEmpty(channelId)) {
                channelId = IdentityProvider.loadFallbackId();
            }
            if (TextUtils.isEmpty(channelId)) {
                // Last resort, so this branch leaves a non-empty id in every case.
                channelId = UUID.randomUUID().toString();
            }
            // Writes back whichever value won, even one just read from preferences. commit writes
            // synchronously, and any exception from the write is ignored, leaving the id cached
            // only in the static field.
            if (null != pfs) {
                SharedPreferences.Editor editor = null;
                try {
                    editor = pfs.edit();
                    editor.putString("channel_id", channelId);
                    editor.commit();
                } catch (Exception e) {
                }
            }
            setChannelId(channelId);
        }
        return channelId;
    }

    /**
     * Synchronized on the DeviceInfo class, the same monitor used by getAppContext, readAppLabel
     * and readVersionName.
     */
    public synchronized static void setAppContext(Context context) {
        appContext = context;
    }

    public synchronized static Context getAppContext() {
        return appContext;
    }

    public static synchronized String readAppLabel(Context context) {
        if (context == null) {
            return "App";
        }
        PackageManager pm = context.getPackageManager();
        try {
            // First resolves the label resource id from the package's own ApplicationInfo. If that
            // lookup throws, for example when labelRes is 0, the fallback below loads the label
            // through the package manager instead.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo ai = pi.applicationInfo;
            // 获取应用名字（应用的lable)
            int labelRes = ai.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            try {
                // The fallback uses the current process name as a package name. In a process named
                // differently from the package, the lookup throws NameNotFoundException and "App"
                // is returned.
                String mProcessName = getProcessName(context);
                ApplicationInfo ai = pm.getApplicationInfo(mProcessName, 0);
                return ai.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException nne) {
                nne.printStackTrace();
                return "App";
            }
        }
    }

    /**
     * Scans the running processes for the entry whose pid equals this process's pid and returns
     * its name, or an empty string when none matches.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    public static synchronized String readVersionName(Context context) {
        // Returned when there is no context or when the package lookup throws.
        String v = "0.9.9";
        if (context == null) {
            return v;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    public static void setAppId(String appId) {
        DeviceInfo.appId = appId;
    }

    public static void setSecretKey(String secretKey) {
        DeviceInfo.secretKey = secretKey;
    }

    public static String getHomeId() {
        return homeId;
    }

    public static void setHomeId(String homeId) {
        DeviceInfo.homeId = homeId;
    }

    public static String getAppUrl() {
        return appUrl;
    }

    public static void setAppUrl(String appUrl) {
        DeviceInfo.appUrl = appUrl;
    }

    public static void setAppName(final String appName) {
        DeviceInfo.appName = appName;
    }

    public static String getResUrl() {
        return resUrl;
    }

    public static void setResUrl(String resUrl) {
        DeviceInfo.resUrl = resUrl;
    }


    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        DeviceInfo.sessionId = sessionId;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        DeviceInfo.userId = userId;
    }

}
