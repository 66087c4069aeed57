/*
 * Fetches any path as a raw string; the urlname tag makes HostSwitchInterceptor route it to the
 * CDN host.
 */
package com.peldebex.api2;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface CdnApi {
    @GET("/{url}")
    @Headers("urlname:cdnEraZhiLian")
    Observable<String> fetchCdnFile(@Path("url") String url);
}
