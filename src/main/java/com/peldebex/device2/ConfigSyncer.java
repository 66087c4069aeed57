/*
 * Fetches the server configuration from baseUrl and copies the service endpoints it lists into
 * DeviceInfo. fetchConfig runs the request on an IO thread and delivers the reply on the main
 * thread to one shared observer. That observer updates DeviceInfo and then hands the raw reply to
 * ConnectionManager's static listener when one is set. A failed request schedules another fetch
 * after the retry delay, so fetching repeats for as long as requests keep failing.
 */
package com.peldebex.device2;

import com.peldebex.api.PeldeBexMessageListener;
import com.peldebex.api.EraZLSDK;
import com.peldebex.device.DeviceInfo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigSyncer {
    /** How long a failed config request waits before it is asked again. */
    private static final long RETRY_DELAY_SECONDS = 5;

    private static volatile ConfigSyncer instance;

    public static ConfigSyncer getInstance() {
        if (instance == null) {
            synchronized (ConfigSyncer.class) {
                if (instance == null) {
                    instance = new ConfigSyncer();
                }
            }
        }
        return instance;
    }

    /**
     * Every call subscribes the same configObserver; the Disposable it receives is dropped, so a
     * started fetch cannot be cancelled from here.
     */
    public void fetchConfig(String baseUrl) {
        com.peldebex.api2.DeviceApi2.getInstance().getServerAddress(baseUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(configObserver);
    }

    private Observer<String> configObserver = new Observer<String>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(String response) {
            handleConfig(response);
        }

        public void handleConfig(String response) {
            try {
                JSONObject cfg = new JSONObject(response);
                // Endpoints are applied only when ret is 0 and api_svc is present; otherwise
                // DeviceInfo is left as it was, but the listener below is still called with the
                // reply.
                if (cfg.has("ret") && cfg.getInt("ret") == 0) {
                    if (cfg.has("api_svc")) {

                        // A listed service without a host field throws JSONException, which skips
                        // the remaining services and the listener call while keeping any URLs
                        // already set.
                        if (cfg.has("res_svc")) {
                            JSONObject resSvc = cfg.getJSONObject("res_svc");
                            DeviceInfo.setResUrl("https://" + resSvc.getString("host"));
                        }

                        if (cfg.has("app_svc")) {
                            JSONObject appSvc = cfg.getJSONObject("app_svc");
                            DeviceInfo.setAppUrl("https://" + appSvc.getString("host"));
                        }

                        if (cfg.has("api_svc")) {
                            JSONObject apiSvc = cfg.getJSONObject("api_svc");
                            DeviceInfo.setApiUrl("https://" + apiSvc.getString("host"));
                        }

                        if (cfg.has("conn_svc")) {
                            JSONObject connSvc = cfg.getJSONObject("conn_svc");
                            DeviceInfo.setHost(connSvc.getString("host"));
                            DeviceInfo.setPort(connSvc.getInt("port"));
                        }
                    }
                }
                com.peldebex.protocol.ConnectionManager.getInstance();
                PeldeBexMessageListener listener = com.peldebex.protocol.ConnectionManager.listener;
                if (listener != null) {
                    listener.init(response);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            // The retry uses EraZLSDK.getBaseUrl(), not the baseUrl given to the failed
            // fetchConfig, and runs on the main thread after RETRY_DELAY_SECONDS.
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    fetchConfig(EraZLSDK.getBaseUrl());
                }
            }, RETRY_DELAY_SECONDS, TimeUnit.SECONDS);
            e.printStackTrace();
        }

        @Override
        public void onComplete() {
        }

    };
}
