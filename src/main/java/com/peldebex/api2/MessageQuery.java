/*
 * Hands out one lazily created MessageQueryImpl from getInstance; double-checked locking on the
 * volatile field keeps concurrent first calls from building two instances.
 */
package com.peldebex.api2;

import io.reactivex.Observable;

public abstract class MessageQuery {
    private static volatile MessageQuery instance;

    public static MessageQuery getInstance() {
        if (instance == null) {
            synchronized (MessageQuery.class) {
                if (instance == null) {
                    instance = new MessageQueryImpl();
                }
            }
        }
        return instance;
    }


    /**
     * 查询消息信息
     *
     * @param msgTime 消息时间，为空时不传
     */
    public abstract Observable<String> queryMessage(String msgTime);

}
