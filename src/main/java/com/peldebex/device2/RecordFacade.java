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

    public Observable<String> queryOrders(String orderIds, String extra1, String extra2) {
        return UserQuery.getInstance().queryDeviceUser(orderIds, extra1, extra2);
    }

    public Observable<String> queryOrdersByPair(String param1, String param2) {
        return UserQuery.getInstance().queryHealth(param1, param2);
    }

    public Observable<String> queryOrderById(String orderId) {
        return UserQuery.getInstance().queryTemperature(orderId);
    }

    public Observable<String> cancelOrder(String cancelParam) {
        return UserQuery.getInstance().queryBloodMeter(cancelParam);
    }
}
