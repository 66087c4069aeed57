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

    public Observable<String> healthUserBind(String username, String phone, String verifyCode) {
        return UserQuery.getInstance().queryDeviceUser(username, phone, verifyCode);
    }

    public Observable<String> healthQuery(String phone, String startDate) {
        return UserQuery.getInstance().queryHealth(phone, startDate);
    }

    public Observable<String> qryTemperature(String key) {
        return UserQuery.getInstance().queryTemperature(key);
    }

    public Observable<String> qryBlood(String key) {
        return UserQuery.getInstance().queryBloodMeter(key);
    }
}
