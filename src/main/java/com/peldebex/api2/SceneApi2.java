/*
 * Scene-button endpoints: one GET loads a static JSON config from the CDN_HOST base, and five
 * POSTs send caller-built JSON bodies to the relation and scene-button paths. The POSTs carry no
 * urlname marker, so HostSwitchInterceptor treats them as unmarked and routes them by
 * DeviceInfo.getToken(). Every method returns the raw response as a string.
 */
package com.peldebex.api2;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface SceneApi2 {
    /**
     * 获取情景按钮配置
     */
    @Headers("urlname:CDN_HOST")
    @GET("irc_data/scene_button.json")
    Observable<String> getSceneButtonConfig();

    /**
     * 请求关联关系
     */
    @POST("app/dump/relation/qry")
    Observable<String> queryRelation(@Body RequestBody requestBody);

    /**
     * 删除关联关系
     */
    @POST("app/dump/relation/del")
    Observable<String> deleteRelation(@Body RequestBody requestBody);

    /**
     * 修改关联关系
     */
    @POST("app/dump/relation/mod")
    Observable<String> modifyRelation(@Body RequestBody requestBody);

    /**
     * 设置情景按钮
     */
    @POST("app/sceneButton/set")
    Observable<String> setSceneButton(@Body RequestBody body);

    /**
     * 查询情景按钮
     */
    @POST("app/sceneButton/qry")
    Observable<String> querySceneButton(@Body RequestBody requestBody);
}
