/*
 * Declares the abstract facade for multi-channel switches, light modes, product lookup, device
 * binding, metering, sub-device export and import, and panel buttons. getInstance lazily creates a
 * DeviceCommandImpl once, using double-checked locking over a volatile field. Every method returns
 * an Observable of the raw response string.
 */
package com.peldebex.api2;

import io.reactivex.Observable;

import org.json.JSONArray;

public abstract class DeviceCommandApi {

    /**
     * Volatile, so a thread reading outside the lock never sees a partly constructed instance.
     */
    private static volatile DeviceCommandApi instance = null;

    /**
     * @return 单例实例
     */
    public static DeviceCommandApi getInstance() {
        // The inner check under the class lock keeps two first callers from both creating an
        // instance.
        if (instance == null) {
            synchronized (DeviceCommandApi.class) {
                if (instance == null) {
                    instance = new DeviceCommandImpl();
                }
            }
        }
        return instance;
    }

    /**
     * @return 查询多通道开关信息
     */
    public abstract Observable<String> queryDeviceChannel(String devId, Integer devChannel);

    /**
     * 删除多通道开关信息
     */
    public abstract Observable<String> deleteChannel(String devId, Integer devChannel);

    public abstract Observable<String> queryLightMode(String devId);

    /**
     * In DeviceCommandImpl, each of the four arguments that is null is left out of the request.
     */
    public abstract Observable<String> setLightMode(String id, String devId, String name, String cmd);

    public abstract Observable<String> deleteLightMode(String id);

    public abstract Observable<String> queryProductInfo(String language, String productCode, String productType);


    /**
     * 用户绑定设备
     */
    public abstract Observable<String> authBindDevice(String ssid);


    /**
     * 设备预绑定
     */
    public abstract Observable<String> preBindDevice(String chipId, String productCode, String devName, String devLocate);

    public abstract Observable<String> queryMeteringPeriods(String devId);

    /**
     * Times are longs. DeviceCommandImpl omits a start or end of 0 and an empty timeUnit.
     */
    public abstract Observable<String> queryMeteringRange(String devId, long startTime, long endTime, String timeUnit);

    /**
     * Takes an exportId next to the target devId; exportSubdevice is the other half of this pair.
     */
    public abstract Observable<String> importSubdevice(String devId, String exportId, String devName, String devLocate);

    public abstract Observable<String> exportSubdevice(String devId, int subId);

    /**
     * 更新面板按钮执行动作 面板按钮绑定
     **/
    public abstract Observable<String> setButtonAction(String devId, int button, int type, String title, String sceneId, JSONArray actions);

    /**
     * 绑定按钮事件
     */
    public abstract Observable<String> bindButtonAction(String devId, int button, int type, String title);

    /**
     * 绑定场景
     */
    public abstract Observable<String> bindButtonScene(String devId, int button, String title, String sceneId);

    /**
     * 绑定动作列表
     */
    public abstract Observable<String> bindButtonActions(String devId, int button, String title, JSONArray actions);

    /**
     * Takes no arguments, so the implementation sends only the credential fields.
     */
    public abstract Observable<String> queryAll();

    /**
     * In DeviceCommandImpl, this posts to the same endpoint as queryAll and adds dev_id only when
     * devId is non-empty.
     */
    public abstract Observable<String> queryDeviceStatus(String devId);

}
