/*
 * Defines the Retrofit routes for device calls. Each method POSTs the given RequestBody to a path
 * relative to the client's base URL and yields the response as an Observable<String>. The method
 * names match the calls DeviceCommandImpl makes on ApiClient.getDataApi().
 */
package com.peldebex.api2;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 与设备交互的接口
 */
public interface DeviceEndpoints {

    @POST("app/superPanel/set")
    Observable<String> setSuperPanel(@Body RequestBody body);

    /**
     * DeviceCommandImpl reaches this route from both queryAll and queryDeviceStatus.
     */
    @POST("app/superPanel/qry")
    Observable<String> querySuperPanel(@Body RequestBody body);

    /**
     * exportSubdevice posts to the export path and importSubdevice to the import path.
     * DeviceCommandImpl.exportSubdevice calls importSubdevice, and querySubdevice calls
     * exportSubdevice.
     */
    @POST("app/subdev/export")
    Observable<String> exportSubdevice(@Body RequestBody body);

    @POST("app/subdev/import")
    Observable<String> importSubdevice(@Body RequestBody body);

    @POST("app/meteringSwitch/qryPeriods")
    Observable<String> queryMeteringPeriods(@Body RequestBody body);

    @POST("app/dev/preBind")
    Observable<String> preBindDevice(@Body RequestBody body);

    @POST("app/authBind")
    Observable<String> authBindDevice(@Body RequestBody body);

    @POST("app/qryProduct")
    Observable<String> queryProduct(@Body RequestBody body);

    @POST("app/multiSwitch/qry")
    Observable<String> queryMultiSwitch(@Body RequestBody body);

    @POST("app/multiSwitch/del")
    Observable<String> deleteMultiSwitch(@Body RequestBody body);

    @POST("app/lightMode/qry")
    Observable<String> queryLightMode(@Body RequestBody body);

    @POST("app/lightMode/mod")
    Observable<String> modifyLightMode(@Body RequestBody body);

    @POST("app/lightMode/del")
    Observable<String> deleteLightMode(@Body RequestBody body);
}
