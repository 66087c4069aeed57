package com.peldebex.device2;

import com.peldebex.api2.CloudQueryApi;

import io.reactivex.Observable;

public class ContentFacade {
    private static volatile ContentFacade instance;

    public static ContentFacade getInstance() {
        if (instance == null) {
            synchronized (ContentFacade.class) {
                if (instance == null) {
                    instance = new ContentFacade();
                }
            }
        }
        return instance;
    }

    public Observable<String> fetchFeed() {
        return CloudQueryApi.getInstance().fetchAllRecords();
    }

    public Observable<String> fetchPagedList(String searchKeyword, String sortField, int pageSize, int currentPage, int totalCount) {
        return CloudQueryApi.getInstance().queryRecordPaged(searchKeyword, sortField, pageSize, currentPage, totalCount);
    }


    public Observable<String> search(String keyword, String scope) {
        return CloudQueryApi.getInstance().queryRecordPair(keyword, scope);
    }

     public Observable<String> update(String category, String keyword) {
        return CloudQueryApi.getInstance().fetchRecordPair(category, keyword);
    }


    public Observable<String> delete(String typeName, String typeId) {
        return CloudQueryApi.getInstance().listRecordsByPair(typeName, typeId);
    }


    public Observable<String> getDetail(String id2) {
        return CloudQueryApi.getInstance().queryRecord(id2);
    }


    public Observable<String> remove(String contentId) {
        return CloudQueryApi.getInstance().fetchRecord(contentId);
    }

    public Observable<String> cancel(String reason) {
        return CloudQueryApi.getInstance().listRecordsByKey(reason);
    }

    public Observable<String> create(String contentId, String userId, String title) {
        return CloudQueryApi.getInstance().queryRecordTriple(contentId, userId, title);
    }

    public Observable<String> modify(String contentId, String userId, String title) {
        return CloudQueryApi.getInstance().fetchRecordTriple(contentId, userId, title);
    }


    public Observable<String> submit(String contentId, String userId) {
        return CloudQueryApi.getInstance().removeRecordPair(contentId, userId);
    }


    public Observable<String> fetchAll() {
        return CloudQueryApi.getInstance().listRecords();
    }

    public Observable<String> fetchSummary(String typeFilter) {
        return CloudQueryApi.getInstance().removeRecord(typeFilter);
    }


    public Observable<String> register(String filter1, String filter2, String searchText, String zone, String level, String region, String keyword) {
        return CloudQueryApi.getInstance().queryRecordFull(filter1, filter2, searchText, zone, level, region, keyword);
    }
}
