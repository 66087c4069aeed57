/*
 * Defines the Retrofit POST routes for events, each taking a prepared body and returning an
 * Observable<String>.
 */
package com.peldebex.api2;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface EventEndpoints {
    @POST("app/event/v2/qry")
    Observable<String> queryEvents(@Body RequestBody body);

    @POST("app/event/v2/del")
    Observable<String> deleteEvent(@Body RequestBody body);

    /**
     * Posts to the same path as queryEvents, so only the body the caller builds tells the two
     * apart.
     */
    @POST("app/event/v2/qry")
    Observable<String> queryEventsByFilter(@Body RequestBody body);

    @POST("app/event/v2/mod")
    Observable<String> modifyEvent(@Body RequestBody body);
}
