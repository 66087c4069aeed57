package com.peldebex.api2;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 云联场景服务
 *
 */
public abstract class SceneService {

    private static volatile SceneService instance;

    /**
     * Creates SceneServiceImpl lazily on the first call under a class-level lock. After that the
     * stored object is returned.
     */
    public static SceneService getInstance() {
        if (instance == null) {
            synchronized (SceneService.class) {
                if (instance == null) {
                    instance = new SceneServiceImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 获取情景按钮配置
     */
    public abstract Observable<String> loadSceneButtons();

    /**
     * Queries relations, optionally for one device. A null or empty dev_id omits the device field.
     */
    public abstract Observable<String> queryRelation(String dev_id);

    /**
     * 解除绑定
     *
     * @param dev_id  设备ID
     * @param channel 通道号
     */
    public abstract Observable<String> unbindDevice(String dev_id, String channel);

    /**
     * 关联情景按钮
     *
     * @param dev_id        设备ID
     * @param channel       通道ID
     * @param uc_scene_id   情景按钮ID
     * @param uc_scene_name 情景按钮名称
     */
    public abstract Observable<String> bindScene(String dev_id, String channel, String uc_scene_id, String uc_scene_name);

    /**
     * 设置情景按钮
     *
     * @param params 请求参数
     */
    public abstract Observable<String> setSceneButton(Map<String, Object> params);

    /**
     * Queries scene buttons with only the stored credentials in the body.
     */
    public abstract Observable<String> querySceneButton();

}
