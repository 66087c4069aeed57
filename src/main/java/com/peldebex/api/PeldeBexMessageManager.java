/*
 * Registers a message listener by passing it to ListenerRegistry.addListener.
 */
package com.peldebex.api;

import com.peldebex.messaging.ListenerRegistry;

/**
 * 注册消息监听
 */

public class PeldeBexMessageManager {
    public static void startMessage(PeldeBexMessageListener listener){
        ListenerRegistry.addListener(listener);
    }
}
