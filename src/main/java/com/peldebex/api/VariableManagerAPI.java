/*
 * Static entry points for home-level and device-level variables. Each method passes its arguments
 * and callback unchanged to the shared VariableRepository instance, which reports back through
 * VariableCallback. Home variables are addressed by a name alone; device variables are addressed
 * by a devId and key pair.
 */
package com.peldebex.api;

import com.peldebex.device2.VariableRepository;

import org.json.JSONObject;

/**
 * 变量管理
 */
public class VariableManagerAPI {
    /**
     * Every method here reports through this one callback type, so a single implementation can
     * serve both home and device variable calls.
     */
    public interface VariableCallback{
        void onResult(JSONObject result);
        void onError(Throwable error);
    }
    /**
     * The value is passed as a String, with no conversion or check here.
     */
    public static void setHomeVar(String homeVarName, String value, VariableCallback callback) {
         VariableRepository.getInstance().setHomeVar(homeVarName, value, callback);
    }
    public static void delHomeVar(String homeVarName, VariableCallback callback){
        VariableRepository.getInstance().delHomeVar(homeVarName, callback);
    }
    public static void qryHomeVar(String homeVarName, VariableCallback callback){
        VariableRepository.getInstance().qryHomeVar(homeVarName, callback);
    }
    public static void delDeviceVar(String devId, String key, VariableCallback callback) {
        VariableRepository.getInstance().delDeviceVar(devId, key, callback);
    }
    /**
     * Only setDeviceVar takes a value; delDeviceVar and qryDeviceVar take just a devId and a key.
     */
    public static void setDeviceVar(String devId, String key, String value, VariableCallback callback){
        VariableRepository.getInstance().setDeviceVar(devId, key, value, callback);
    }
    public static void qryDeviceVar(String devId, String key,  VariableCallback callback){
        VariableRepository.getInstance().qryDeviceVar(devId, key, callback);
    }
}
