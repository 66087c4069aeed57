/*
 * Declares Retrofit endpoints for devices, scenes, home and device variables, rooms, the IR/433
 * code library, sub-devices and smart-lock users. Only getServerAddress is a GET, with its whole
 * query fixed in the path; every other method posts a RequestBody the caller has already built and
 * returns the raw reply text as Observable<String>, leaving JSON building and parsing to callers.
 * Methods tagged with a urlname header (GetBaseUrl, ConfigHostDevice, APP_HOST) carry that header
 * on the request, and confirmNewDevice adds a caller query map on top of its fixed eventID. Paths
 * that start with a slash, as in getHostConfig and sendVoice, resolve from the host root rather
 * than below the base URL's path.
 */
package com.peldebex.api2;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Description: 设备及其上一级网关相关接口
 */
public interface DeviceApi {

    /**
     * 查询服务器地址
     */
    @Headers("urlname:GetBaseUrl")
    @GET("server_query.php?&eventID=qry.svc_addr&ENV_TYPE=product")
    Observable<String> getServerAddress();

    /**
     * 获取主机配置信息
     */
    @Headers("urlname:ConfigHostDevice")
    @POST("/")
    Observable<String> getHostConfig(
            @Body RequestBody data
    );

    /**
     * 发送设备指令(WISE)
     */
    @POST("app/sendcmd/wise")
    Observable<String> sendWiseCommand(
            @Body RequestBody data
    );

    /**
     * 新设备入网确认
     */
    @Headers({"urlname:APP_HOST"})
    @POST("wise/v3/new_dev_confirm.php?eventID=dev.confirm")
    Observable<String> confirmNewDevice(
            @QueryMap Map<String, String> params,
            @Body RequestBody data
    );


    /**
     * APP认证
     */
    @POST("app/auth")
    Observable<String> authenticate(
            @Body RequestBody data
    );

    /**
     * 查询设备
     */
    @POST("app/homeinfo/qryDev")
    Observable<String> queryHomeDevices(
            @Body RequestBody data
    );

    /**
     * 删除设备
     */
    @POST("app/dev/del")
    Observable<String> deleteDevice(
            @Body RequestBody data
    );

    /**
     * 向设备发送指令
     */
    @POST("app/sendcmd")
    Observable<String> sendCommand(
            @Body RequestBody data
    );

    /**
     * 发送语音指令
     */
    @POST("/app/voice")
    Observable<String> sendVoice(
            @Body RequestBody data
    );

    /**
     * 添加设备配置
     */
    @POST("app/dev/addConfig")
    Observable<String> addDeviceConfig(
            @Body RequestBody data
    );

    /**
     * APP绑定转发
     */
    @POST("app/forward/bind")
    Observable<String> bindForward(
            @Body RequestBody data
    );


    /**
     * 修改场景
     */
    @POST("app/scene/mod")
    Observable<String> modifyScene(
            @Body RequestBody data
    );

    /**
     * 查询场景
     */
    @POST("app/scene/qry")
    Observable<String> querySceneList(
            @Body RequestBody data
    );

    /**
     * 删除场景
     */
    @POST("app/scene/del")
    Observable<String> deleteScene(
            @Body RequestBody data
    );

    /**
     * 开关复用信息修改
     */
    @POST("app/multiSwitch/mod")
    Observable<String> modifyMultiSwitch(
            @Body RequestBody data
    );

    /**
     * 修改设备属性
     */
    @POST("app/dev/mod")
    Observable<String> modifyDevice(
            @Body RequestBody data
    );

    /**
     * 执行场景
     */
    @POST("app/scene/exec")
    Observable<String> executeScene(
            @Body RequestBody data
    );


    // 家庭变量

    /**
     * 修改家庭变量值
     */
    @POST("app/homevar/set")
    Observable<String> setHomeVariable(
            @Body RequestBody data
    );

    /**
     * 删除家庭变量
     */
    @POST("app/homevar/del")
    Observable<String> deleteHomeVariable(
            @Body RequestBody data
    );

    /**
     * 查询家庭变量
     */
    @POST("app/homevar/qry")
    Observable<String> queryHomeVariable(
            @Body RequestBody data
    );


    // 设备变量

    /**
     * 删除设备变量
     */
    @POST("app/devvar/del")
    Observable<String> deleteDeviceVariable(
            @Body RequestBody data
    );

    /**
     * 设置设备变量
     */
    @POST("app/devvar/set")
    Observable<String> setDeviceVariable(
            @Body RequestBody data
    );

    /**
     * 查询设备变量列表
     */
    @POST("app/devvar/qry")
    Observable<String> queryDeviceVariable(
            @Body RequestBody data
    );

    /**
     * 添加房间
     */
    @POST("app/home/room/add")
    Observable<String> addRoom(
            @Body RequestBody data
    );

    /**
     * 查询房间
     */
    @POST("app/home/room/qry")
    Observable<String> queryRooms(
            @Body RequestBody data
    );

    /**
     * 删除房间
     */
    @POST("app/home/room/del")
    Observable<String> deleteRoom(
            @Body RequestBody data
    );


    // 红外码库模块

    /**
     * 红外码库查询品牌列表
     */
    @POST("app/ir433/qryBrand")
    Observable<String> queryIrBrands(
            @Body RequestBody data
    );

    /**
     * 红外码库查询设备类型列表
     */
    @POST("app/ir433/qryDeviceType")
    Observable<String> queryIrDeviceTypes(
            @Body RequestBody data
    );

    /**
     * 红外码库查询遥控器列表
     */
    @POST("app/ir433/qryRemote")
    Observable<String> queryIrRemotes(
            @Body RequestBody data
    );

    /**
     * 红外码库查询空调功能列表
     */
    @POST("app/ir433/qryAcFunction")
    Observable<String> queryAcFunctions(
            @Body RequestBody data
    );

    /**
     * 433主机学习指令
     */
    @POST("app/ir433/learn")
    Observable<String> learnIrCode(
            @Body RequestBody data
    );


    /**
     * 433主机学习指令(binthen)
     */
    @POST("app/ir433/binthenLearn")
    Observable<String> learnBinThen(
            @Body RequestBody data
    );

    /**
     * 红外码库测试指令
     */
    @POST("app/ir433/iRCodeLibTest")
    Observable<String> testIrCodeLib(
            @Body RequestBody data
    );

    /**
     * 433主机学习门锁
     */
    @POST("app/ir433/doorlockLearn")
    Observable<String> learnDoorLock(
            @Body RequestBody data
    );

    /**
     * 修改子设备
     */
    @POST("app/subdev/mod")
    Observable<String> modifySubDevice(
            @Body RequestBody data
    );

    /**
     * 红外学习列表查询
     */
    @POST("app/ir433/qry")
    Observable<String> queryIr433Device(
            @Body RequestBody data
    );

    /**
     * 红外学习列表删除
     */
    @POST("app/ir433/del")
    Observable<String> deleteIr433Device(
            @Body RequestBody data
    );

    /**
     * 查询子设备列表
     */
    @POST("app/subdev/qry")
    Observable<String> querySubDevice(
            @Body RequestBody data
    );

    /**
     * 删除子设备
     */
    @POST("app/subdev/del")
    Observable<String> deleteSubDevice(
            @Body RequestBody data
    );


    // 云门锁模块

    /**
     * APP查询门锁用户列表
     */
    @POST("app/smartLock/qryUser")
    Observable<String> querySmartLockUser(
            @Body RequestBody data
    );

    /**
     * APP添加门锁用户
     */
    @POST("app/smartLock/addUser")
    Observable<String> addSmartLockUser(
            @Body RequestBody data
    );

    /**
     * APP删除门锁特定用户
     */
    @POST("app/smartLock/delUser")
    Observable<String> deleteSmartLockUser(
            @Body RequestBody data
    );

    /**
     * APP查询门锁记录
     */
    @POST("app/smartLock/qryRecord")
    Observable<String> querySmartLockRecord(
            @Body RequestBody data
    );


    /**
     * Scene action removal takes the whole JSON body from the caller, unchecked here; with no
     * urlname header and a relative path it goes to the Retrofit base URL.
     */
    @POST("app/scene/delAction")
    Observable<String> deleteSceneAction(
            @Body RequestBody data
    );

    /**
     * Counterpart of deleteSceneAction on app/scene/addAction, with the same body handling and
     * base URL.
     */
    @POST("app/scene/addAction")
    Observable<String> addSceneAction(
            @Body RequestBody data
    );

}
