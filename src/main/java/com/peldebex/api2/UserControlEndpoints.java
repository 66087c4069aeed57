/*
 * Declares Retrofit endpoints for user control, invitation and status sync, each returning an
 * Observable of the response string. The query map becomes URL query parameters, and the POST
 * methods also send a request body. Every method carries the same urlname header.
 */
package com.peldebex.api2;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface UserControlEndpoints {
    /**
     * The GET and POST methods below share the path user_control.php and differ only in method and
     * body.
     */
    @GET("user_control.php")
    @Headers({"urlname:APP_HOST"})
    Observable<String> queryUserControl(@QueryMap Map<String, Object> params);

    @Headers({"urlname:APP_HOST"})
    @POST("user_control.php")
    Observable<String> postUserControl(@QueryMap Map<String, Object> params, @Body RequestBody body);

    @GET("app/v2/svc_user_control.php")
    @Headers({"urlname:APP_HOST"})
    Observable<String> querySvcUserControl(@QueryMap Map<String, Object> params);

    // 邀请用户
    @Headers({"urlname:APP_HOST"})
    @POST("app/v2/svc_user_invite.php")
    Observable<String> postUserInvite(@QueryMap Map<String, Object> params, @Body RequestBody body);

    // 同步用户状态
    @Headers({"urlname:APP_HOST"})
    @POST("sync_user_status.php")
    Observable<String> requestSync(@QueryMap Map<String, Object> params, @Body RequestBody body);
}
