/*
 * Implements the facade that DeviceCommandApi.getInstance returns. Each method keeps no state: it
 * fills a fresh JSONObject, turns it into a JSON RequestBody after the try block, and returns the
 * Observable from one ApiClient device endpoint. bindButtonAction, bindButtonScene and
 * bindButtonActions only fix arguments and delegate to setButtonAction. setButtonAction alone
 * decides whether the body carries scene_id, the full actions array, or just its first element.
 */
package com.peldebex.api2;

import android.text.TextUtils;

import com.peldebex.device.DeviceInfo;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds each request as a JSON object that always starts with the two DeviceInfo fields, then
 * posts it through ApiClient.getDeviceEndpoints(). A JSONException is printed and the request still goes
 * out with the fields added before it.
 */
public class DeviceCommandImpl extends DeviceCommandApi {

    /**
     * 查询多通道开关信息
     */
    @Override
    public Observable<String> queryDeviceChannel(String devId, Integer devChannel) {
        // 实例化一个JSONObject对象 根对象
        JSONObject json = new JSONObject();
        // Building happens inside the try, while the body is created after it. A failing put
        // therefore still sends whatever was added before the failure.
        try {
            // 添加基础数据
            json.put("mobile", DeviceInfo.getAppId());
            // The key names differ from the getters: "mobile" carries getAppId() and "token"
            // carries getSecretKey().
            json.put("token", DeviceInfo.getSecretKey());
            // 添加API
            if (devId != null) {
                json.put("dev_id", devId);
                if (devChannel != null) {
                    json.put("dev_channel", devChannel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The charset in the media type makes okhttp encode the JSON text as UTF-8.
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json.toString());
        // Posts to the queryMultiSwitch endpoint, not to one named after queryDeviceChannel.
        return ApiClient.getDeviceEndpoints().queryMultiSwitch(body);
    }

    /**
     * 删除多通道信息
     */
    @Override
    public Observable<String> deleteChannel(String devId, Integer devChannel) {
        // 实例化一个JSONObject对象 根对象
        JSONObject json = new JSONObject();
        try {
            // 添加基础数据
            json.put("mobile", DeviceInfo.getAppId());
            json.put("token", DeviceInfo.getSecretKey());
            // 添加API
            if (devId != null) {
                json.put("dev_id", devId);
                if (devChannel != null) {
                    json.put("dev_channel", devChannel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json.toString());
        return ApiClient.getDeviceEndpoints().deleteMultiSwitch(body);
    }

    @Override
    public Observable<String> queryLightMode(String coreParams) {
        JSONObject json = new JSONObject();
        try {
            // 添加基础数据
            json.put("mobile", DeviceInfo.getAppId());
            json.put("token", DeviceInfo.getSecretKey());
            // 添加API
            if (coreParams != null) {
                json.put("dev_id", coreParams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json.toString());
        return ApiClient.getDeviceEndpoints().queryLightMode(body);
    }

    @Override
    public Observable<String> setLightMode(String id, String devId, String name, String cmd) {
        JSONObject json = new JSONObject();
        try {
            // 添加基础数据
            json.put("mobile", DeviceInfo.getAppId());
            json.put("token", DeviceInfo.getSecretKey());
            // 添加API
            if (id != null) {
                json.put("id", id);
            }
            if (devId != null) {
                json.put("dev_id", devId);
            }
            if (name != null) {
                json.put("name", name);
            }
            if (cmd != null) {
                json.put("cmd", cmd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json.toString());
        return ApiClient.getDeviceEndpoints().modifyLightMode(body);
    }

    @Override
    public Observable<String> deleteLightMode(String str) {
        JSONObject json = new JSONObject();
        try {
            // 添加基础数据
            json.put("mobile", DeviceInfo.getAppId());
            json.put("token", DeviceInfo.getSecretKey());
            // 添加API
            if (str != null) {
                json.put("id", str);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json.toString());
        return ApiClient.getDeviceEndpoints().deleteLightMode(body);
    }

    /**
     * 根据产品编码查询对应的产品信息
     */
    @Override
    public Observable<String> queryProductInfo(String itemKey, String value, String coreParams) {
        JSONObject json = new JSONObject();
        try {
            // 添加基础数据
            json.put("mobile", DeviceInfo.getAppId());
            json.put("token", DeviceInfo.getSecretKey());
            // 添加API
            json.put("language", itemKey);
            json.put("product_code", value);
            json.put("product_type", coreParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json.toString());
        return ApiClient.getDeviceEndpoints().queryProduct(body);
    }

    /**
     * 设备绑定 - 用户认证
     */
    @Override
    public Observable<String> authBindDevice(String ssid) {
        JSONObject json = new JSONObject();
        try {
            // 添加基础数据
            json.put("mobile", DeviceInfo.getAppId());
            json.put("token", DeviceInfo.getSecretKey());
            // 添加API
            json.put("ssid", ssid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json.toString());
        return ApiClient.getDeviceEndpoints().authBindDevice(body);
    }

    @Override
    public Observable<String> preBindDevice(String chipId, String productCode, String devName, String devLocate) {
        JSONObject json = new JSONObject();
        try {
            // 添加基础数据
            json.put("mobile", DeviceInfo.getAppId());
            json.put("token", DeviceInfo.getSecretKey());
            // 添加API
            json.put("chip_id", chipId);
            json.put("product_code", productCode);
            json.put("dev_name", devName);
            json.put("dev_locate", devLocate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json.toString());
        return ApiClient.getDeviceEndpoints().preBindDevice(body);
    }

    @Override
    public Observable<String> queryMeteringPeriods(String devId) {
        JSONObject json = new JSONObject();
        try {
            // 添加基础数据
            json.put("mobile", DeviceInfo.getAppId());
            json.put("token", DeviceInfo.getSecretKey());
            // 添加API
            json.put("dev_id", devId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json.toString());
        return ApiClient.getDeviceEndpoints().queryMeteringPeriods(body);
    }

    @Override
    public Observable<String> queryMeteringRange(String maximum, long name, long coreParams, String timeUnit) {
        JSONObject json = new JSONObject();
        try {
            // 添加基础数据
            json.put("mobile", DeviceInfo.getAppId());
            json.put("token", DeviceInfo.getSecretKey());
            json.put("dev_id", maximum);
            // 添加API, 为 0 的时间不上传
            if (name != 0) {
                json.put("start_time", name);
            }
            if (coreParams != 0) {
                json.put("end_time", coreParams);
            }
            // TextUtils.isEmpty treats both null and "" as empty, so either drops time_unit.
            if (!TextUtils.isEmpty(timeUnit)) {
                json.put("time_unit", timeUnit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json.toString());
        // Uses the same endpoint method as queryMeteringPeriods; the two requests differ only in
        // the time fields.
        return ApiClient.getDeviceEndpoints().queryMeteringPeriods(body);
    }

    @Override
    public Observable<String> importSubdevice(String devId,
                                              String exportId,
                                              String devName,
                                              String devLocate) {
        JSONObject json = new JSONObject();
        try {
            // 添加基础数据
            json.put("mobile", DeviceInfo.getAppId());
            json.put("token", DeviceInfo.getSecretKey());
            // 添加API
            json.put("dev_id", devId);
            json.put("export_id", exportId);
            // dev_name and dev_locate are skipped when null or empty. dev_id and export_id are
            // always put.
            if (!TextUtils.isEmpty(devName)) {
                json.put("dev_name", devName);
            }
            if (!TextUtils.isEmpty(devLocate)) {
                json.put("dev_locate", devLocate);
            }
        } catch (Exception e) {

        }
        // The catch above takes any Exception and discards it without printing, so the body holds
        // only what was added before a failure.
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json.toString());
        return ApiClient.getDeviceEndpoints().importSubdevice(body);
    }

    @Override
    public Observable<String> exportSubdevice(String devId, int subId) {
        JSONObject json = new JSONObject();
        try {
            // 添加基础数据
            json.put("mobile", DeviceInfo.getAppId());
            json.put("token", DeviceInfo.getSecretKey());
            // 添加API
            json.put("dev_id", devId);
            // sub_id goes out as a JSON number.
            json.put("sub_id", subId);
        } catch (Exception e) {

        }
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json.toString());
        return ApiClient.getDeviceEndpoints().exportSubdevice(body);
    }

    /**
     * 更新面板按钮执行动作 面板按钮绑定
     */
    @Override
    public Observable<String> setButtonAction(String devId, int button, int type, String title, String sceneId, JSONArray actions) {
        // Everything from dev_id to type is put before the branch, so those fields are present
        // whichever case applies.
        JSONObject json = new JSONObject();
        try {
            // 添加基础数据
            json.put("mobile", DeviceInfo.getAppId());
            json.put("token", DeviceInfo.getSecretKey());
            // 添加API
            json.put("dev_id", devId);
            json.put("button", button);
            json.put("type", type);
            // 类型 3: 场景编号, 4: 动作列表, 5: 只取第一个动作
            if (type == 3 && sceneId != null && !TextUtils.isEmpty(sceneId)) {
                json.put("scene_id", sceneId);
            } else if (type == 4 && actions != null) {
                json.put("actions", actions);
            } else if (type == 5) {
                if (actions != null && actions.length() > 0) {
                    // getJSONObject(0) throws JSONException if the first element is not an object,
                    // which jumps to the catch.
                    json.put("actions", actions.getJSONObject(0));
                }
            }
            // title is added last, so an exception in the branch above leaves it out of the
            // request.
            json.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json.toString());
        // Every button binding in this class goes to the setSuperPanel endpoint.
        return ApiClient.getDeviceEndpoints().setSuperPanel(body);
    }

    /**
     * 绑定按钮事件
     */
    @Override
    public Observable<String> bindButtonAction(String devId, int button, int type, String title) {
        // Passing null for both scene and actions means that for types 3, 4 or 5 neither field is
        // sent. Only dev_id, button, type and title remain.
        return setButtonAction(devId, button, type, title, null, null);
    }

    /**
     * 绑定场景
     */
    @Override
    public Observable<String> bindButtonScene(String devId, int button, String title, String sceneId) {
        // Fixes type 3, the scene form.
        return setButtonAction(devId, button, 3, title, sceneId, null);
    }

    /**
     * 绑定动作列表
     */
    @Override
    public Observable<String> bindButtonActions(String devId, int button, String title, JSONArray actions) {
        // Fixes type 4; the array is sent whole.
        return setButtonAction(devId, button, 4, title, null, actions);
    }

    @Override
    public Observable<String> queryAll() {
        // Only the two credential fields are sent.
        JSONObject json = new JSONObject();
        try {
            // 添加基础数据
            json.put("mobile", DeviceInfo.getAppId());
            json.put("token", DeviceInfo.getSecretKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json.toString());
        return ApiClient.getDeviceEndpoints().querySuperPanel(body);
    }

    @Override
    public Observable<String> queryDeviceStatus(String devId) {
        JSONObject json = new JSONObject();
        try {
            // 添加基础数据
            json.put("mobile", DeviceInfo.getAppId());
            json.put("token", DeviceInfo.getSecretKey());
            // 添加API
            if (!TextUtils.isEmpty(devId)) {
                json.put("dev_id", devId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json.toString());
        return ApiClient.getDeviceEndpoints().querySuperPanel(body);
    }

}
