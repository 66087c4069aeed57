package com.peldebex.api;

import android.content.Context;

import com.peldebex.device2.DeviceService;

import io.reactivex.Observable;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备管理
 */
public class DeviceManagerApi {

    /**
     * Shared by every callback-style method below. The instance goes to DeviceService unchanged,
     * so DeviceService decides which of the two methods fires and on which thread.
     */
    public interface DeviceCallback {
        void onResult(JSONObject result);

        void onError(Throwable error);
    }

    /**
     * 查询家庭所有绑定设备列表
     *
     * @param mCallback
     */
    public static void qryHomeDevs(DeviceCallback mCallback) {
        // Every method in this class uses the one object from DeviceService.getInstance(). State
        // started by one call is therefore reached by another, as with configHostDevice and
        // stopConfigHost.
        DeviceService.getInstance().loadDeviceList(mCallback);
    }

    /**
     * 删除设备
     *
     * @param deviceId  设备ID
     * @param mCallback
     */
    public static void appDevDel(String deviceId, DeviceCallback mCallback) {
        // Each wrapper is paired with its DeviceService method only by this call. Keep the pairing
        // when renaming or moving either side.
        DeviceService.getInstance().appDevDel(deviceId, mCallback);
    }

    /**
     * 控制设备
     *
     * @param deviceId   设备ID
     * @param controlCmd 控制命令
     * @param mCallback
     */
    public static void appSendCmd(String deviceId, String controlCmd, DeviceCallback mCallback) {
        DeviceService.getInstance().appSendCmd(deviceId, controlCmd, mCallback);
    }

    /**
     * 通过主控设备控制设备
     *
     * @param zhuKongId  主控设备ID
     * @param controlCmd 控制命令
     * @param mCallback
     */
    public static void appSendWiseCmd(String zhuKongId, String controlCmd, DeviceCallback mCallback) {
        DeviceService.getInstance().appSendWiseCmd(zhuKongId, controlCmd, mCallback);
    }

    /**
     * 通过语音控制设备
     *
     * @param voiceText 语音文本
     * @param mCallback
     */
    public static void appVoice(String voiceText, DeviceCallback mCallback) {
        DeviceService.getInstance().appVoice(voiceText, mCallback);
    }

    /**
     * 添加单机设备
     *
     * @param chipId          芯片ID
     * @param deviceName      设备名称
     * @param deviceLocate    设备位置
     * @param callback
     */
    public static void appAddDump(String chipId, String deviceName, String deviceLocate, DeviceCallback callback) {
        DeviceService.getInstance().registerDevice(chipId, deviceName, deviceLocate, callback);
    }

    /**
     * 主控设备绑定子设备
     *
     * @param chipId       芯片ID
     * @param productCode  产品代码
     * @param deviceName   设备名称
     * @param deviceLocate 设备位置
     * @return
     */
    public static Observable<String> bindHostDevice(String chipId, String productCode, String deviceName, String deviceLocate) {
        // Returns the Observable without subscribing. The caller owns the subscription and its
        // disposal.
        return DeviceService.getInstance().bindHostDevice(chipId, productCode, deviceName, deviceLocate);
    }

    /**
     * 门锁-删除开门用户
     * @param deviceId 设备ID
     * @param userId   用户ID
     * @param callback
     */
    public static void delUserForSmartLock(String deviceId, int userId, DeviceCallback callback) {
        // userId travels as a plain int next to deviceId, with no range check here.
        DeviceService.getInstance().delUserForSmartLock(deviceId, userId, callback);
    }

    /**
     * 修改设备信息
     * @param requestParams 参数
     * @param callback
     */
    public static void updateDevInfo(Map<String, Object> requestParams, DeviceCallback callback) {
        // The map goes to DeviceService as given. Keys and value types are not checked here.
        DeviceService.getInstance().updateDevInfo(requestParams, callback);
    }

    /**
     * 门锁-查询操作记录
     * @param subDeviceId   子设备ID
     * @param callback
     */
    public static void qryRecordForSmartLock(String subDeviceId, DeviceCallback callback) {
        // Each qryRecordForSmartLock overload reaches a different DeviceService method, so the
        // type form is not the single-argument form with one more field.
        DeviceService.getInstance().qryRecordForSmartLock(subDeviceId, callback);
    }

    /**
     * 门锁-查询操作记录
     * @param subDeviceId   子设备ID
     * @param type          记录类型
     * @param callback
     */
    public static void qryRecordForSmartLock(String subDeviceId, int type, DeviceCallback callback) {
        DeviceService.getInstance().qryRecordForSmartLock(subDeviceId, type, callback);
    }

    /**
     * 门锁-查询用户
     * @param requestParams 参数
     * @param callback
     */
    public static void qryUserForSmartLock(Map<String, Object> requestParams, DeviceCallback callback) {
        DeviceService.getInstance().qryUserForSmartLock(requestParams, callback);
    }

    /**
     * 门锁-添加用户
     * @param requestParams 请求参数
     * @param callback
     */
    public static void addUserForSmartLock(Map<String, Object> requestParams, DeviceCallback callback) {
        DeviceService.getInstance().addUserForSmartLock(requestParams, callback);
    }

    /**
     * 获取子设备列表
     * @param requestParams
     * @param callback
     */
    public static void qrySubDev(Map<String, Object> requestParams, DeviceCallback callback) {
        DeviceService.getInstance().qrySubDev(requestParams, callback);
    }

    /**
     * 获取子设备列表
     * @param callback
     */
    public static void qrySubDev(DeviceCallback callback) {
        // Same delegate as the Map overload, called with a null map, so DeviceService.qrySubDev must
        // accept null.
        DeviceService.getInstance().qrySubDev(null, callback);
    }

    /**
     * 删除子设备
     *
     * @param deviceId
     * @param callback
     */
    public static void delSubDev(int deviceId, DeviceCallback callback) {
        // Sub-devices are deleted by an int ID, while appDevDel takes a String device ID.
        DeviceService.getInstance().removeDeviceById(deviceId, callback);
    }

    /**
     * 修改子设备信息
     *
     * @param requestParams
     * @param callback
     */
    public static void modSubDev(Map<String, Object> requestParams, DeviceCallback callback) {
        DeviceService.getInstance().modSubDev(requestParams, callback);
    }

    /**
     * 删除遥控器按键
     * @param id
     * @param callback
     */
    public static void delIr433KeyById(int id, DeviceCallback callback) {
        DeviceService.getInstance().delIr433KeyById(id, callback);
    }

    /**
     * 查询遥控器按键
     * @param requestParams 参数
     * @param callback
     */
    public static void qryIr433Keys(Map<String, Object> requestParams, DeviceCallback callback) {
        DeviceService.getInstance().qryIr433Keys(requestParams, callback);
    }

    /**
     * 学习遥控器按键
     *
     * @param id
     * @param subId
     * @param keyName
     * @param type
     * @param sendNumber
     * @param callback
     */
    public static void learnIr433Key(int id, int subId, String keyName, int type, int sendNumber, DeviceCallback callback) {
        // The key name and the four ints are forwarded as given. type and sendNumber are not
        // validated here.
        DeviceService.getInstance().learnIr433Key(id, subId, keyName, type, sendNumber, callback);
    }

    /**
     * 绑定并学习遥控器
     *
     * @param id
     * @param subId
     * @param type
     * @param protocolVersion
     * @param callback
     */
    public static void binThenLearn(int id, int subId, int type, int protocolVersion, DeviceCallback callback) {
        // type and protocolVersion are forwarded as given; they are not checked here.
        DeviceService.getInstance().binThenLearn(id, subId, type, protocolVersion, callback);
    }

    /**
     * 门锁学习
     * @param id
     * @param subId
     * @param type
     * @param protocolVersion
     * @param callback
     */
    public static void doorLockLearn(int id, int subId, int type, int protocolVersion, DeviceCallback callback) {
        // Same arguments as binThenLearn but a different DeviceService method. Swapping the two
        // wrappers at a call site still compiles but changes the operation.
        DeviceService.getInstance().doorLockLearn(id, subId, type, protocolVersion, callback);
    }

    /**
     * 红外配码函数(废除版本)
     * @param deviceId
     * @param file
     * @param cmd
     * @param callback
     */
    @Deprecated
    public static void codeLibTestV1(String deviceId, String file, String cmd, DeviceCallback callback) {
        // codeLibTestV2 replaces this and takes no file or cmd.
        DeviceService.getInstance().codeLibTestV1(deviceId, file, cmd, callback);
    }

    /**
     * 红外配码函数
     * @param deviceId
     * @param remoteId
     * @param callback
     */
    public static void codeLibTestV2(String deviceId, String remoteId, DeviceCallback callback) {
        DeviceService.getInstance().codeLibTestV2(deviceId, remoteId, callback);
    }

    /**
     * 查询空调遥控器
     * @param remoteId 遥控器ID
     * @param callback
     */
    public static void qryIr433Ac(String remoteId, DeviceCallback callback) {
        DeviceService.getInstance().qryIr433Ac(remoteId, callback);
    }

    /**
     * 查询遥控器品牌
     * @param requestParams 参数
     * @param callback
     */
    public static void qryIr433Brand(Map<String, Object> requestParams, DeviceCallback callback) {
        DeviceService.getInstance().qryIr433Brand(requestParams, callback);
    }

    /**
     * 查询遥控器品牌
     * @param callback
     */
    public static void qryIr433Brand(DeviceCallback callback) {
        // Same delegate as the Map overload, called with null parameters.
        DeviceService.getInstance().qryIr433Brand(null, callback);
    }

    /**
     * 查询遥控器设备类型
     * @param callback
     */
    public static void qryIr433DevType(DeviceCallback callback) {
        DeviceService.getInstance().qryIr433DevType(callback);
    }

    /**
     * 按类型查询遥控器
     * @param deviceType 设备类型
     * @param callback
     */
    public static void qryIr433RemoteByType(String deviceType, DeviceCallback callback) {
        DeviceService.getInstance().loadDevicesByType(deviceType, callback);
    }

    /**
     * 按名称查询遥控器
     * @param brandName 品牌名称
     * @param callback
     */
    public static void qryIr433RemoteByName(String brandName, DeviceCallback callback) {
        DeviceService.getInstance().loadDevicesByBrand(brandName, callback);
    }

    /**
     * 查询遥控器
     * @param requestParams 请求参数
     * @param callback
     */
    public static void qryIr433Remote(Map<String, Object> requestParams, DeviceCallback callback) {
        DeviceService.getInstance().qryIr433Remote(requestParams, callback);
    }

    /**
     * 查询遥控器
     * @param callback
     */
    public static void qryIr433Remote(DeviceCallback callback) {
        // Unlike qryIr433Brand(callback), this form does not call the Map version with null. It
        // uses DeviceService's qryIr433Remote without a map, so the two forms are not
        // interchangeable.
        DeviceService.getInstance().qryIr433Remote(callback);
    }

    /**
     * 配置主控设备
     * @param wifiName 路由器名称
     * @param routerPwd 路由器密码
     * @param extra
     * @param callback 回调
     */
    public static void configHostDevice(String wifiName, String routerPwd, String extra, DeviceCallback callback) {
        DeviceService.getInstance().configHostDevice(wifiName, routerPwd, extra, callback);
    }

    /**
     * 配置主控设备
     * @param wifiName 路由器名称
     * @param routerPwd 路由器密码
     * @param callback
     */
    public static void configHostDevice(String wifiName, String routerPwd, DeviceCallback callback) {
        // This calls DeviceService.configHostDevice without extra, not with a null
        // extra. It is a separate path, not a default for extra.
        DeviceService.getInstance().configHostDevice(wifiName, routerPwd, callback);
    }

    /**
     * 停止配置主控设备
     */
    public static void stopConfigHost() {
        // Ends host configuration by clearing the cache on the same shared DeviceService instance
        // that configHostDevice used.
        DeviceService.getInstance().stopConfigHost();
    }

    /**
     * 配置宽带模式
     * @param context 上下文
     * @param type 类别
     * @param timeOut 时间
     * @param callback
     */
    public static void configBroadbandMode(Context context, int type, int timeOut, DeviceCallback callback) {
        // The Context is passed through. timeOut is forwarded with no unit conversion or range
        // check here.
        DeviceService.getInstance().startDeviceProvisioning(context, type, timeOut, callback);
    }

    /**
     * 多路开关控制
     * @param id 设备ID
     * @param channel 通道
     * @param requestParams 请求参数
     * @param callback
     */
    public static void multiSwitch(String id, int channel, Map<String, Object> requestParams, DeviceCallback callback) {
        // channel is the switch channel. It and the map are forwarded
        // unchecked.
        DeviceService.getInstance().multiSwitch(id, channel, requestParams, callback);
    }

    /**
     * 添加单机设备(旧设备)
     * @param chipId 芯片ID
     * @param deviceName 设备名称
     * @param deviceLocate 设备位置
     * @param callback
     */
    public static void appAddDumpForOld(String chipId, String deviceName, String deviceLocate, DeviceCallback callback) {
        // Older single devices take this path instead of appAddDump: same argument shape,
        // different DeviceService method.
        DeviceService.getInstance().appAddDumpForOld(chipId, deviceName, deviceLocate, callback);
    }

    /**
     * 编辑超级面板
     * @param id 设备ID
     * @param button 按键
     * @param type 类型
     * @param title 标题
     * @param sceneId 场景ID
     * @param actions
     * @return
     */
    public static Observable<String> editSuperPanel(String id, int button, int type, String title, String sceneId, JSONArray actions) {
        // button and type are forwarded as given; no bounds are applied here.
        return DeviceService.getInstance().editSuperPanel(id, button, type, title, sceneId, actions);
    }

    /**
     * 编辑超级面板
     *
     * @param id 设备ID
     * @param button 按键
     * @param type 类型
     * @param title 标题
     * @return
     */
    public static Observable<String> editSuperPanel(String id, int button, int type,  String title) {
        // The third parameter is an int here, so editSuperPanel(id, 1, 2, cmd) picks this form. A
        // String third argument picks one of the button-and-title forms below.
        return DeviceService.getInstance().editSuperPanel(id, button, type,  title);
    }

    /**
     * 编辑超级面板
     * @param id 设备ID
     * @param button 按键
     * @param title 标题
     * @param sceneId
     * @return
     */
    public static Observable<String> editSuperPanel(String id, int button, String title, String sceneId) {
        // These two overloads differ only in the type of the fourth parameter. A bare null there
        // matches both the String and the JSONArray form and will not compile without a cast.
        return DeviceService.getInstance().editSuperPanel(id, button, title, sceneId);
    }

    /**
     * 编辑超级面板
     * @param id 设备ID
     * @param button 按键
     * @param title 标题
     * @param actions 动作
     * @return
     */
    public static Observable<String> editSuperPanel(String id, int button, String title, JSONArray actions) {
        return DeviceService.getInstance().editSuperPanel(id, button, title, actions);
    }

    /**
     * 超级面板查询
     * @return
     */
    public static Observable<String> qrySuperPanel() {
        // The no-argument query uses a different DeviceService builder from the ID form
        // below.
        return DeviceService.getInstance().qrySuperPanel();
    }

    /**
     * 超级面板查询
     * @param id 设备ID
     * @return
     */
    public static Observable<String> qrySuperPanel(String id) {
        return DeviceService.getInstance().qrySuperPanel(id);
    }

    /**
     * 导出子设备
     *
     * @param id 设备ID
     * @param subId
     * @return
     */
    public static Observable<String> exportSubDevice(String id, int subId) {
        // subId is an int here, while editSuperPanel takes actions as a JSONArray.
        return DeviceService.getInstance().exportSubDevice(id, subId);
    }

    /**
     * 导入子设备
     *
     * @param id 设备ID
     * @param exportId 导出ID
     * @param deviceName 设备名称
     * @param deviceLocate 设备位置
     * @return
     */
    public static Observable<String> importSubDevice(String id, String exportId, String deviceName, String deviceLocate) {
        return DeviceService.getInstance().importSubDevice(id, exportId, deviceName, deviceLocate);
    }

    /**
     * 查询计量时段
     * @param serialNumber SN号
     * @return
     */
    public static Observable<String> qryMeteringPeriods(String serialNumber) {
        // Without a time range a different builder is used, so this is not the ranged form with
        // defaults.
        return DeviceService.getInstance().qryMeteringPeriods(serialNumber);
    }

    /**
     * 查询计量时段
     * @param serialNumber SN号
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @param timeUnit 时间单位
     * @return
     */
    public static Observable<String> qryMeteringPeriods(String serialNumber, long startTime, long endTime, String timeUnit) {
        // startTime and endTime are longs forwarded as given. Their unit and order are not checked
        // here.
        return DeviceService.getInstance().qryMeteringPeriods(serialNumber, startTime, endTime, timeUnit);
    }

    /**
     * 预绑定设备
     * @param chipId 芯片ID
     * @param productCode 产品代码
     * @param deviceName 设备名称
     * @param deviceLocate 设备位置
     * @return
     */
    public static Observable<String> preBindDevice(String chipId, String productCode, String deviceName, String deviceLocate) {
        return DeviceService.getInstance().preBindDevice(chipId, productCode, deviceName, deviceLocate);
    }

    /**
     * 授权绑定
     * @param ssid
     * @return
     */
    public static Observable<String> authBindWish(String ssid) {
        return DeviceService.getInstance().authBindWish(ssid);
    }

    /**
     * 查询产品
     * @param language 语言
     * @param productCode 产品代码
     * @param productType 产品类型
     * @return
     */
    public static Observable<String> qryProduct(String language, String productCode, String productType) {
        return DeviceService.getInstance().qryProduct(language, productCode, productType);
    }

    /**
     * 查询多路开关
     * @param id 设备ID
     * @param section
     * @return
     */
    public static Observable<String> qryMultiSwitch(String id, Integer section) {
        // section is a boxed Integer, so null reaches the delegate as null instead of failing here
        // on unboxing.
        return DeviceService.getInstance().qryMultiSwitch(id, section);
    }

    /**
     * 删除多路开关
     * @param id 设备ID
     * @param section
     * @return
     */
    public static Observable<String> delMultiSwitch(String id, Integer section) {
        return DeviceService.getInstance().delMultiSwitch(id, section);
    }

    /**
     * 查询灯光模式
     *
     * @param id 设备ID
     * @return
     */
    public static Observable<String> qryLightMode(String id) {
        return DeviceService.getInstance().qryLightMode(id);
    }

    /**
     * 设置灯光模式
     * @param id 设备ID
     * @param deviceId
     * @param name
     * @param cmd 操作选项
     * @param params 未使用
     * @return
     */
    public static Observable<String> setLightMode(String id, String deviceId, String name, String cmd, Map<String, Object> params) {
        return DeviceService.getInstance().setLightMode(id, deviceId, name, cmd);
    }

    /**
     * 删除灯光模式
     * @param id 设备ID
     * @return
     */
    public static Observable<String> delLightMode(String id) {
        return DeviceService.getInstance().delLightMode(id);
    }
}
