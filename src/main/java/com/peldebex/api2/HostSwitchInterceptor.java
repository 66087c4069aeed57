/*
 * Rewrites the target of outgoing OkHttp requests. The first value of a "urlname" header picks a
 * base URL, taken either from a system property with a built-in default or from DeviceInfo. Only
 * that base's scheme, host and port replace the request's; the path, query, method, headers and
 * body carry over from newBuilder(). Requests with no header, or with an unknown value, go to
 * DeviceInfo.getApiUrl() when it is set. When there is no header and no stored API URL, it asks
 * ConfigSyncer to fetch config from EraZLSDK.getBaseUrl() and sends the request to its original
 * host.
 */
package com.peldebex.api2;

import android.text.TextUtils;

import com.peldebex.api.EraZLSDK;
import com.peldebex.device.DeviceInfo;
import com.peldebex.device2.ConfigSyncer;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostSwitchInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        HttpUrl url = request.url();
        Request.Builder builder = request.newBuilder();
        // OkHttp returns an empty list, not null, when the header is absent, so in practice the
        // size check picks the branch.
        List<String> urlnameList = request.headers("urlname");

        if (urlnameList != null && urlnameList.size() > 0) {
            // The marker header is dropped from the builder, so it is absent from any request
            // rebuilt below.
            builder.removeHeader("urlname");

            // Only the first urlname value is read; any further values are ignored.
            if ("cdnEraZhiLian".equals(urlnameList.get(0))) {
                // The base's path is ignored, so a request keeps its own path on the new host.
                // port() gives the scheme's default, 80 for http or 443 for https, when the base
                // names no port.
                HttpUrl newBaseUrl = HttpUrl.parse(System.getProperty("peldebex.cdn.url", "http://cdn.vendor.example/"));
                HttpUrl newFullUrl = url
                        .newBuilder()
                        .scheme(newBaseUrl.scheme())
                        .host(newBaseUrl.host())
                        .port(newBaseUrl.port())
                        .build();
                request = builder.url(newFullUrl).build();

            } else if ("ConfigHostDevice".equals(urlnameList.get(0))) {
                HttpUrl newBaseUrl = HttpUrl.parse(System.getProperty("peldebex.hostdevice.url", "http://172.17.5.1:6000"));
                HttpUrl newFullUrl = url
                        .newBuilder()
                        .scheme(newBaseUrl.scheme())
                        .host(newBaseUrl.host())
                        .port(newBaseUrl.port())
                        .build();
                request = builder.url(newFullUrl).build();


            } else if ("APP_Res_HOST".equals(urlnameList.get(0))) {
                HttpUrl newBaseUrl = HttpUrl.parse(DeviceInfo.getResUrl());
                HttpUrl newFullUrl = url
                        .newBuilder()
                        .scheme(newBaseUrl.scheme())
                        .host(newBaseUrl.host())
                        .port(newBaseUrl.port())
                        .build();
                request = builder.url(newFullUrl).build();
                request.header("Content-Type:application/octet-stream; charset=UTF-8");


            } else if ("CDN_HOST".equals(urlnameList.get(0))) {
                // CDN_HOST reads the same property and default as cdnEraZhiLian, so both names
                // reach the same host.
                HttpUrl newBaseUrl = HttpUrl.parse(System.getProperty("peldebex.cdn.url", "http://cdn.vendor.example/"));
                HttpUrl newFullUrl = url
                        .newBuilder()
                        .scheme(newBaseUrl.scheme())
                        .host(newBaseUrl.host())
                        .port(newBaseUrl.port())
                        .build();
                request = builder.url(newFullUrl).build();


            } else if ("APP_HOST".equals(urlnameList.get(0))) {
                HttpUrl newBaseUrl = HttpUrl.parse(DeviceInfo.getAppUrl());
                HttpUrl newFullUrl = url
                        .newBuilder()
                        .scheme(newBaseUrl.scheme())
                        .host(newBaseUrl.host())
                        .port(newBaseUrl.port())
                        .build();
                request = builder.url(newFullUrl).build();

            } else if ("GetBaseUrl".equals(urlnameList.get(0))) {
                //GetBaseUrl 请求保留原来的 Host
            } else {
                // Unknown urlname values fall back to the API URL just like unmarked requests, but
                // an empty API URL never triggers a config fetch here.
                if (!TextUtils.isEmpty(DeviceInfo.getApiUrl())) {
                    HttpUrl newBaseUrl = HttpUrl.parse(DeviceInfo.getApiUrl());
                    HttpUrl newFullUrl = url
                            .newBuilder()
                            .scheme(newBaseUrl.scheme())
                            .host(newBaseUrl.host())
                            .port(newBaseUrl.port())
                            .build();
                    request = builder.url(newFullUrl).build();
                }
            }

        } else {
            if (!TextUtils.isEmpty(DeviceInfo.getApiUrl())) {
                HttpUrl newBaseUrl = HttpUrl.parse(DeviceInfo.getApiUrl());
                HttpUrl newFullUrl = url
                        .newBuilder()
                        .scheme(newBaseUrl.scheme())
                        .host(newBaseUrl.host())
                        .port(newBaseUrl.port())
                        .build();
                request = builder.url(newFullUrl).build();
            } else {

                // The config fetch runs on the calling thread each time an unmarked request
                // arrives while no API URL is stored; this request still goes to its original
                // host.
                ConfigSyncer.getInstance().fetchConfig(EraZLSDK.getBaseUrl());

            }

        }

        return chain.proceed(request);
    }
}
