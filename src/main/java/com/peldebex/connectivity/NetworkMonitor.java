/*
 * Starts the connection layer and reacts to system broadcasts. start stores the context, fills
 * DeviceInfo with version code, channel id and device tag, initialises TaskScheduler, registers
 * one receiver and requests remote config from baseUrl. The receiver turns network-available and
 * reconnect broadcasts into ConnectionManager.connect() calls, so reconnect alarms scheduled by
 * ConnectionManager come back through here. Disconnect broadcasts are only logged. stop
 * unregisters only when appContext was set, so start must run first.
 */
package com.peldebex.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.peldebex.device2.ConfigSyncer;
import com.peldebex.device.DeviceInfo;
import com.peldebex.device.TaskScheduler;
import com.peldebex.protocol.ConnectionManager;

public class NetworkMonitor {

    /**
     * Kept only so stop can unregister with the same context that registered.
     */
    private static Context appContext;

    private static final String TAG = "com.peldebex.c.c.a";

    private static ConnectivityReceiver receiver = new ConnectivityReceiver();

    public static void start(Context context, String baseUrl, int version_code) {
        appContext = context;

        DeviceInfo.setAppContext(context);
        DeviceInfo.setAppVersionCode(version_code);

        String channel = DeviceInfo.loadChannelId();
        DeviceInfo.setChannelId(channel);

        String device_tag = DeviceInfo.buildDeviceTag();
        DeviceInfo.setDeviceTag(device_tag);

        TaskScheduler.init(context);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.eratcp.disconnect");
        intentFilter.addAction("reconnect_action");

        // From API 33, RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to the
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }

        ConfigSyncer.getInstance().fetchConfig(baseUrl);
    }

    public static void stop() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example on a second stop; it is caught and printed.
        try {
            if (appContext != null) {
                appContext.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                // A null result means there is no active network, and only an available one
                // triggers a connect. Each such broadcast builds a fresh SocketClient.
                if (info != null && info.isAvailable()) {
                    ConnectionManager.getInstance().connect();
                }
            } else if ("com.eratcp.disconnect".equals(action)) {
                Log.e(TAG, "action:" + intent.getAction());
            } else if ("reconnect_action".equals(action)) {
                ConnectionManager.getInstance().connect();
            } else {
                Log.e(TAG, "action:" + intent.getAction());
            }
        }
    }
}
