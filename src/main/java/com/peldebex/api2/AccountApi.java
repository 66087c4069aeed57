package com.peldebex.api2;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Description: 注册、重置、找回密码等相关接口定义
 */
public interface AccountApi {

    /**
     * 发送验证码
     */
    @Headers("urlname:APP_HOST")
    @GET("app/v2/svc_user_reg.php?eventID=send.verf_code")
    Observable<String> sendVerificationCode(
            @Query("MOBILE") String phoneNumber
    );

    /**
     * 验证验证码
     */
    @Headers("urlname:APP_HOST")
    @GET("user_control.php?eventID=verify_code.get")
    Observable<String> getVerifyCode(
            @Query("MOBILE") String phoneNumber,
            @Query("APP_ID") String appId,
            @Query("SID") String SID,
            @Query("CID") String CID
    );

    /**
     * 注册
     */
    @Headers("urlname:APP_HOST")
    @POST("app/v2/svc_user_reg.php?eventID=user.reg")
    Observable<String> registerUser(
            @Query("MOBILE") String phoneNumber,
            @Body RequestBody data
    );

    /**
     * 用户管理
     */
    @Headers("urlname:APP_HOST")
    @GET("user_control.php")
    Observable<String> queryUserControl(
            @QueryMap Map<String, String> params
    );

    /**
     * 发送验证码
     */
    @Headers({"Accept: application/vnd.example.v1.full+json", "User-Agent: ExampleAPP"})
    @POST("app/account/sendVerfCode")
    Observable<String> sendVerfCode(
            @HeaderMap Map<String, String> headers,
            @Body RequestBody data

    );

    /**
     * 注册
     */
    @POST("app/account/reg")
    Observable<String> registerAccount(
            @Body RequestBody data
    );


    /**
     * 通过邮箱查询手机号码
     */
    @POST("app/account/getMobile")
    Observable<String> queryMobile(
            @Body RequestBody data
    );
    /**
     * 找回密码
     */
    @POST("app/account/passwordFind")
    Observable<String> findPassword(
            @Body RequestBody data
    );

    /**
     * 上传人脸
     */
    @Headers("urlname:APP_Res_HOST")
    @Multipart
    @POST("upload_face_image.php?eventID=face_image.upload")
    Observable<String> uploadFaceImage(
            @Header("Content-Disposition") String pictureName,
            @QueryMap Map<String, String> params,
            @Part MultipartBody.Part file
    );

    /**
     * 下载图片
     */
    @Headers("urlname:APP_Res_HOST")
    @GET("img_upload/{path}")
    Observable<ResponseBody> fetchImage(
            @Path("path") String path
    );


    /**
     * 用户管理
     */
    @Headers("urlname:APP_HOST")
    @POST("user_control.php")
    Observable<String> postUserControl(
            @QueryMap Map<String, String> params,
            @Body RequestBody data
    );

    /**
     * 用户管理
     */
    @Headers("urlname:APP_HOST")
    @POST("user_control.php")
    Observable<String> postUserControlUpdate(
            @QueryMap Map<String, String> params,
            @Body RequestBody data
    );



}
