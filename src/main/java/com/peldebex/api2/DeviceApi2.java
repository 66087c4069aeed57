/*
 * Declares the abstract facade for device, room, scene, smart lock, IR remote, variable and
 * network-configuration requests. getInstance lazily creates one ServiceRequests and shares it.
 * Some methods take fixed arguments. Others take a Map of extra parameters whose keys the
 * implementation decides how to send.
 */
package com.peldebex.api2;

import io.reactivex.Observable;

import java.util.Map;

import org.json.JSONArray;

/**
 * Abstract request facade; all but stopSmartConnection return an Observable of the raw response
 * string. The shown code creates instances only through getInstance.
 */
public abstract class DeviceApi2 {

    /**
     * Volatile, so the instance published inside the lock is seen fully built by threads that read
     * it without locking.
     */
    private static volatile DeviceApi2 instance = null;

    /**
     * @return 单例实例
     */
    public static DeviceApi2 getInstance() {
        // The first check avoids locking after creation. The second, under the class lock, keeps
        // concurrent first calls from building two instances.
        if (instance == null) {
            synchronized (DeviceApi2.class) {
                if (instance == null) {
                    instance = new ServiceRequests();
                }
            }
        }
        return instance;
    }

    /**
     * Room, scene, action and sub-device ids are ints. deleteDevice and most other device ids are
     * Strings, but the three learn methods take devId as an int.
     */
    public abstract Observable<String> deleteRoom(int roomId);

    public abstract Observable<String> deleteSceneAction(int sceneId, int actionId);

    public abstract Observable<String> learnBinThen(int devId, int subId, int type, int protocolVersion);

    public abstract Observable<String> learnIrCode(int devId, int subId, String key, int type, int sendNumber);

    /**
     * Actions are passed as a JSONArray, the same type that modifyScene and modifyTvChannelScene
     * take for their script.
     */
    public abstract Observable<String> addSceneAction(int sceneId, JSONArray actions);

    public abstract Observable<String> deleteDevice(String devId);

    public abstract Observable<String> deleteSmartLockUser(String devId, int userId);

    /**
     * Options beyond the device id and channel travel in extraParams.
     */
    public abstract Observable<String> modifyMultiSwitch(String devId, int devChannel, Map<String, Object> extraParams);

    public abstract Observable<String> sendWiseCommand(String devId, String cmd);

    public abstract Observable<String> addDeviceConfig(String chipId, String devName, String devLocate);

    public abstract Observable<String> authenticate(String username, String password, String packetName, String token);

    public abstract Observable<String> modifyVoiceKeyScene(String sceneName, String deviceId, String numberKey, String devType, String cmd, int protocolVersion);

    /**
     * reverse is an int, not a boolean.
     */
    public abstract Observable<String> modifyScene(String sceneId, String sceneName, String sceneType, String sceneLogo, JSONArray script, int reverse);

    public abstract Observable<String> modifyTvChannelScene(String sceneId, String sceneName, String deviceKey, JSONArray script);

    /**
     * Takes no fixed arguments at all, unlike modifyMultiSwitch, so every value the caller
     * supplies comes through the map.
     */
    public abstract Observable<String> modifyDevice(Map<String, Object> extraParams);

    public abstract Observable<String> queryHomeDevices();

    public abstract Observable<String> executeScene(int sceneId);

    public abstract Observable<String> learnDoorLock(int devId, int subId, int type, int protocolVersion);

    public abstract Observable<String> sendVoice(String text);

    public abstract Observable<String> querySmartLockRecordByType(String devId, int type);

    public abstract Observable<String> sendCommand(String devId, String cmd);

    public abstract Observable<String> setDeviceVariable(String devId, String key, String value);

    public abstract Observable<String> bindForward(String chipId, String productCode, String devName, String devLocate);

    /**
     * The map parameter is named extraFilters here, but extraParams in the other map-taking
     * queries.
     */
    public abstract Observable<String> querySmartLockUser(Map<String, Object> extraFilters);

    public abstract Observable<String> queryRooms();

    public abstract Observable<String> deleteScene(int sceneId);

    public abstract Observable<String> querySmartLockRecord(String devId);

    public abstract Observable<String> setHomeVariable(String key, String value);

    @Deprecated
    public abstract Observable<String> confirmDevice(String chipId, String devName, String devLocate);

    public abstract Observable<String> addSmartLockUser(Map<String, Object> extraParams);

    public abstract Observable<String> queryIrDeviceTypes();

    public abstract Observable<String> deleteSubDevice(int id);

    public abstract Observable<String> deleteHomeVariable(String key);

    public abstract Observable<String> deleteDeviceVariable(String devId, String key);

    /**
     * The two codeLibTest variants differ in their inputs: V1 takes a file and a command, while V2
     * takes only a remote id.
     */
    public abstract Observable<String> codeLibTestV1(String devId, String file, String cmd);

    public abstract Observable<String> querySceneList(Map<String, Object> extraParams);

    /**
     * Returns void, so unlike startSmartConnection, the caller gets no Observable to learn the
     * outcome from.
     */
    public abstract void stopSmartConnection();

    public abstract Observable<String> deleteIr433Device(int id);

    public abstract Observable<String> queryHomeVariable(String key);

    public abstract Observable<String> queryDeviceVariable(String devId, String key);

    public abstract Observable<String> configHostDevice(String ssid, String password, String cmd);

    public abstract Observable<String> querySubDevice(Map<String, Object> extraParams);

    public abstract Observable<String> addRoom(String roomName);

    public abstract Observable<String> codeLibTestV2(String devId, String remoteId);

    public abstract Observable<String> modifySubDevice(Map<String, Object> extraParams);


    /**
     * Takes the base URL as an argument rather than using a host fixed elsewhere in this facade.
     */
    public abstract Observable<String> getServerAddress(String baseUrl);

    public abstract Observable<String> startSmartConnection(String ssid, String password);

    public abstract Observable<String> queryIr433Device(Map<String, Object> extraParams);


    public abstract Observable<String> queryAcFunctions(String remoteId);

    public abstract Observable<String> queryIrBrands(Map<String, Object> extraParams);

    public abstract Observable<String> queryIrRemotes(Map<String, Object> extraParams);


}
