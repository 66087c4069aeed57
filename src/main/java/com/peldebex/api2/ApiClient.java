/*
 * Lazily builds a single Retrofit instance on a single OkHttpClient and hands out service proxies
 * for each API interface from it. Both objects are created on first use under double-checked
 * locking on the class monitor, so every getter shares one connection pool, one base URL and one
 * TLS setup. Responses go through StringConverterFactory and come back as RxJava 2 Observables.
 */
package com.peldebex.api2;

import com.peldebex.api.EraZLSDK;
import com.peldebex.security.TlsSocketFactory;


import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Description: API客户端，提供获取各个模块对应Api的静态方法
 */

public class ApiClient {

    /**
     * Volatile so that the double-checked null tests in the getters see a fully built instance
     * published by another thread.
     */
    private static volatile Retrofit retrofit;
    private static volatile OkHttpClient httpClient;

    // 系统默认的证书信任管理器
    final static X509TrustManager trustManager = createDefaultTrustManager();

    /**
     * Initialising the factory with a null KeyStore makes it use the platform's default trust
     * store. The first X509TrustManager found is returned, and null comes back if none is found or
     * the lookup throws.
     */
    private static X509TrustManager createDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static HealthApi getHealthApi() {
        return createService(HealthApi.class);
    }

    public static CdnApi getCdnApi() {
        return createService(CdnApi.class);
    }

    public static DeviceEndpoints getDeviceEndpoints() {
        return createService(DeviceEndpoints.class);
    }

    public static MessageApi getMessageApi() {
        return createService(MessageApi.class);
    }

    public static DeviceApi getDeviceApi() {
        return createService(DeviceApi.class);
    }

    public static AccountApi getAccountApi() {
        return createService(AccountApi.class);
    }

    public static UserControlEndpoints getUserControlEndpoints() {
        return createService(UserControlEndpoints.class);
    }

    public static EventEndpoints getEventEndpoints() {
        return createService(EventEndpoints.class);
    }

    public static SceneApi2 getSceneApi2() {
        return createService(SceneApi2.class);
    }


    private static <T> T createService(Class<T> service) {
        // Retrofit.create returns a new proxy on each call, but every proxy shares the cached
        // Retrofit and its client.
        return getRetrofit().create(service);
    }

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (ApiClient.class) {
                if (retrofit == null) {
                    // The base URL is read only here, so a later change to the SDK's base URL does
                    // not reach calls made after the first build. getHttpClient takes the same
                    // class lock again, which Java allows because monitors are reentrant.
                    retrofit = new Retrofit.Builder()
                            .baseUrl(EraZLSDK.getBaseUrl())
                            .addConverterFactory(StringConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(getHttpClient())
                            .build();
                }
            }
        }
        return retrofit;
    }

    private static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (ApiClient.class) {
                if (httpClient == null) {
                    OkHttpClient client = null;
                    try {
                        client = new OkHttpClient();
                        OkHttpClient.Builder ok = client.newBuilder();

                        // All three timeouts are 60 seconds, so a stalled request can wait up to a
                        // minute in each phase before the Observable gets an error.
                        ok.connectTimeout(60, TimeUnit.SECONDS)
                                .readTimeout(60, TimeUnit.SECONDS)
                                .writeTimeout(60, TimeUnit.SECONDS);

                        ok.addInterceptor(new HostSwitchInterceptor());

                        // 采用自定义的TlsSocketFactory
                        httpClient = ok.sslSocketFactory(new TlsSocketFactory(trustManager), trustManager)
                                .build();
                    } catch (Exception e) {
                        // If building fails, httpClient stays null and the next call tries the
                        // build again.
                        e.printStackTrace();
                    }
                }
            }
        }
        return httpClient;
    }
}
