/*
 * Registering a listener hands it straight to ConnectionManager's connectWithListener, so each
 * registration also triggers that connection call.
 */
package com.peldebex.messaging;

import com.peldebex.api.PeldeBexMessageListener;
import com.peldebex.protocol.ConnectionManager;

/**
 * 消息监听注册
 */
public class ListenerRegistry {

    /**
     * 设置监听
     * @param listener
     */
    public static void addListener(PeldeBexMessageListener listener) {
        ConnectionManager.getInstance().connectWithListener(listener);
    }
}
