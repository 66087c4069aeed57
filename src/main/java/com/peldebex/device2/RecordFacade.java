/*
 * Singleton facade that forwards health and measurement queries to UserQuery and returns each
 * Observable untouched for the caller to subscribe to and parse.
 */
package com.peldebex.device2;

import com.peldebex.api2.UserQuery;

import io.reactivex.Observable;

public class RecordFacade {
    private static volatile RecordFacade instance;

    public static RecordFacade getInstance() {
        if (instance == null) {
            synchronized (RecordFacade.class) {
                if (instance == null) {
                    instance = new RecordFacade();
                }
            }
        }
        return instance;
    }

    /**
     * Forwards to queryDeviceUser with event id, user id and device id in that order.
     */
    public Observable<String> healthUserBind(String eventId, String userId, String devId) {
        return UserQuery.getInstance().queryDeviceUser(eventId, userId, devId);
    }

    public Observable<String> healthQuery(String eventId, String userId) {
        return UserQuery.getInstance().queryHealth(eventId, userId);
    }

    /**
     * Temperature and blood queries take only a user id, unlike the event-scoped calls above.
     */
    public Observable<String> qryTemperature(String userId) {
        return UserQuery.getInstance().queryTemperature(userId);
    }

    public Observable<String> qryBlood(String userId) {
        return UserQuery.getInstance().queryBloodMeter(userId);
    }
}
