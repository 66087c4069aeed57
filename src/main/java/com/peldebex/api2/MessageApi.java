/*
 * A single GET that queries messages on the APP_HOST base, with eventID fixed in the relative path
 * and all other parameters taken from the map.
 */
package com.peldebex.api2;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;

public interface MessageApi {

    @GET("mobile_query.php?eventID=query.msg")
    @Headers("urlname:APP_HOST")
    Observable<String> queryMessages(@QueryMap Map<String, String> options);
}
