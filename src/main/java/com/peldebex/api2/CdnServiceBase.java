/*
 * Hands out one lazily created CdnServiceImpl and leaves fetching a CDN file to subclasses.
 * queryByName only forwards its name to fetchCdnFile as the path.
 */
package com.peldebex.api2;

import io.reactivex.Observable;

/**
 * Files on the CDN. getInstance hands out the one CdnServiceImpl.
 */
public abstract class CdnServiceBase {
    /**
     * Volatile, so a thread that skips the lock still sees a fully built instance.
     */
    private static volatile CdnServiceBase instance;

    public static CdnServiceBase getInstance() {
        if (instance == null) {
            synchronized (CdnServiceBase.class) {
                if (instance == null) {
                    instance = new CdnServiceImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 按路径获取CDN文件
     */
    public abstract Observable<String> fetchCdnFile(String url);

    public Observable<String> queryByName(String name) {
        return fetchCdnFile(name);
    }
}
