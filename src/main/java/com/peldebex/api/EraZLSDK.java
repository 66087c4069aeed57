/*
 * Stores the base URL passed to init and starts or stops NetworkMonitor; getBaseUrl returns null
 * until init has run.
 */
package com.peldebex.api;

import android.content.Context;

import com.peldebex.connectivity.NetworkMonitor;

public class EraZLSDK {
    private static String BaseUrl = null;
    public static String getBaseUrl() {
        if (EraZLSDK.BaseUrl != null){
            if (!EraZLSDK.BaseUrl.contains("http")){
                EraZLSDK.BaseUrl = "https://" + EraZLSDK.BaseUrl ;
            }
        }
        return EraZLSDK.BaseUrl;
    }
    public static void init(Context context, String baseUrl, int port ) {
        EraZLSDK.BaseUrl = baseUrl;
        NetworkMonitor.start(context, baseUrl, port);
    }
    public static void deInit() {
        NetworkMonitor.stop();
    }
}
