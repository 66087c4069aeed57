package com.peldebex.api2;

import io.reactivex.Observable;

class CdnServiceImpl extends CdnServiceBase {

    /**
     * Requests a file by path through ApiClient.getCdnApi(). The host comes from the
     * interceptor's cdnEraZhiLian case.
     */
    @Override
    public Observable<String> fetchCdnFile(String url) {
        return ApiClient.getCdnApi().fetchCdnFile(url);
    }

}
