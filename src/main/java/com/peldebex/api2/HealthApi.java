/*
 * Retrofit GET endpoints for health data: ear temperature readings, blood meter readings, a
 * general health query and device-user binding lookups. Each returns the raw response body as a
 * string and turns its options map into query parameters. Each carries the APP_HOST tag, which
 * HostSwitchInterceptor replaces with the host from DeviceInfo.getSdkVersion(). The first two fix
 * eventID in the path, and the other two expect eventID in the map.
 */
package com.peldebex.api2;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;

public interface HealthApi {


    /**
     * 查询体温数据
     */
    @GET("/health/svc_ear_temperature.php?eventID=qry.temp")
    @Headers("urlname:APP_HOST")
    Observable<String> queryTemperature(@QueryMap Map<String, Object> options);


    /**
     * 查询血液仪数据
     */
    @GET("/health/svc_blood_meter.php?eventID=qry.blood")
    @Headers("urlname:APP_HOST")
    Observable<String> queryBloodMeter(@QueryMap Map<String, Object> options);

    /**
     * 健康数据查询
     */
    @GET("/health/health_query.php")
    @Headers("urlname:APP_HOST")
    Observable<String> queryHealth(@QueryMap Map<String, Object> options);

    /**
     * 查询设备用户绑定
     */
    @GET("/health/svc_dev_user_bind.php")
    @Headers("urlname:APP_HOST")
    Observable<String> queryUserBind(@QueryMap Map<String, Object> options);
}
