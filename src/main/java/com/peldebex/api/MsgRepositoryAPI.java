package com.peldebex.api;

import com.peldebex.device2.MsgRepository;

import org.json.JSONObject;

/**
 * 消息库
 */
public class MsgRepositoryAPI {

    public interface MsgCallback{
        void onResult(JSONObject result);
        void onError(Throwable error);
    }

    /**
     * 查询遗漏消息
     *
     * @param msgTime
     * @param callback
     */
    public static void qryMissingMsg(String msgTime, MsgCallback callback){
        // msgTime and callback go to the shared MsgRepository unchanged, with no validation
        // here.
        MsgRepository.getInstance().queryMissing(msgTime, callback);
    }
}
