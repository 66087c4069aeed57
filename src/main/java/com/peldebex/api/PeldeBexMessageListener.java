package com.peldebex.api;

import org.json.JSONObject;

/**
 * 消息监听接口
 *
 */

public interface PeldeBexMessageListener {
    /**
     * 初始化
     * @param initMsg
     */
    public void init(String initMsg);

    /**
     * 状态改变
     * @param state
     */
    public void onStateChange(JSONObject state);

    /**
     * 接收到的消息
     * @param recvMsg
     */
    public void onRecv(JSONObject recvMsg);
}
