package com.peldebex.api;

import android.graphics.Bitmap;

import com.peldebex.device2.LoginController;
import com.peldebex.device2.UserRepository;

import io.reactivex.Observable;

import java.util.Map;

import org.json.JSONObject;

/**
 * 用户管理
 *
 */
public class UserManagerApi {

    /**
     * Passed to UserRepository or LoginController unchanged; the receiver decides which method
     * fires.
     */
    public interface UserCallback {
        void onResult(JSONObject result);

        void onError(Throwable error);
    }

    /**
     * 用户控制
     *
     * @param eventId 事件ID
     * @param params 参数
     * @return
     */
    public static Observable<String> userControl(String eventId, Map<String, Object> params) {
        // The only method here that returns an Observable; the caller subscribes and disposes.
        return UserRepository.getInstance().userControl(eventId, params);
    }

    /**
     * 注册
     *
     * @param phone 手机号
     * @param password 密码
     * @param code 验证码
     * @param mCallback 回调
     */
    @Deprecated
    public static void register(String phone, String password, String code, UserCallback mCallback) {
        // regAccount replaces this and also takes an email and an app ID.
        UserRepository.getInstance().register(phone, password, code, mCallback);
    }

    /**
     * 注册
     *
     * @param username 用户名
     * @param phone    手机号
     * @param password 密码
     * @param code     验证码
     * @param callback 回调
     */
    @Deprecated
    public static void register(String username, String phone, String password, String code, UserCallback callback) {
        UserRepository.getInstance().register(username, phone, password, code, callback);
    }

    /**
     * 注册帐号
     * @param email
     * @param phone 电话号码
     * @param password 密码
     * @param code    验证码
     * @param appId 应用ID
     * @param callback 回调
     */
    public static void regAccount(String email, String phone, String password, String code, int appId, UserCallback callback) {
        UserRepository.getInstance().regAccount(email, phone, password, code, appId, callback);
    }

    /**
     * 发送注册验证码
     * @param phone     手机号
     * @param callback
     */
    @Deprecated
    public static void sendRegisterCode(String phone, UserCallback callback) {
        // sendVerfCode replaces this and also takes an email.
        UserRepository.getInstance().sendRegisterCode(phone, callback);
    }

    /**
     * 发送验证码
     * @param email
     * @param phone 电话
     * @param callback 回调
     */
    public static void sendVerfCode(String email, String phone, UserCallback callback) {
        UserRepository.getInstance().sendVerfCode(email, phone, callback);
    }

    /**
     * 获取验证码（废除版本）
     * @param phone　手机号
     * @param callback
     */
    @Deprecated
    public static void getVerifyCode(String phone, UserCallback callback) {
        // Deprecated alongside sendRegisterCode; sendVerfCode is the current path.
        UserRepository.getInstance().getVerifyCode(phone, callback);
    }

    /**
     * 用户密码重置（废除版本）
     *
     * @param phone 手机号
     * @param code 验证码
     * @param password 密码
     * @param callback 回调
     */
    @Deprecated
    public static void resetUserPwd(String phone, String code, String password, UserCallback callback) {
        // resetPassword replaces this and adds the email.
        UserRepository.getInstance().resetUserPwd(phone, code, password, callback);
    }

    /**
     * 重置密码
     *
     * @param email
     * @param phone    手机号
     * @param code     验证码
     * @param password 密码
     * @param callback 回调
     */
    public static void resetPassword(String email, String phone, String code, String password, UserCallback callback) {
        UserRepository.getInstance().resetPassword(email, phone, code, password, callback);
    }

    /**
     * 修改用户密码
     * @param username      用户名
     * @param oldPassword   旧密码
     * @param password      新密码
     * @param callback
     */
    public static void modifyUserPassword(String username, String oldPassword, String password, UserCallback callback) {
        // Both passwords pass as plain strings, with no checks here.
        UserRepository.getInstance().modifyUserPassword(username, oldPassword, password, callback);
    }

    /**
     * 查询用户信息
     * @param callback
     */
    public static void getUserInfo(UserCallback callback) {
        UserRepository.getInstance().fetchCurrentUser(callback);
    }

    /**
     * 按路径获取图片
     * @param path
     * @param post
     * @param userId 用户ID
     * @param callback 回调
     */
    public static void getImageByPath(String path, String post, String userId, UserCallback callback) {
        UserRepository.getInstance().downloadFile(path, post, userId, callback);
    }

    /**
     * 用户登录
     * @param username 用户名
     * @param password 密码
     * @param packageName 应用包名
     * @param deviceToken 设备推送令牌
     * @param callback 回调
     */
    public static void login(String username, String password, String packageName, String deviceToken, UserCallback callback) {
        // Login alone goes through LoginController. Every other user call, including logout, uses
        // UserRepository.
        LoginController.getInstance().login(username, password, packageName, deviceToken, callback);
    }

    /**
     * 修改用户信息
     * @param params 参数
     * @param callback 回调
     */
    public static void modifyUserInfo(Map<String, Object> params, UserCallback callback) {
        // Same name as FamilyRepositoryAPI.modifyUserInfo, but different arguments and delegate.
        UserRepository.getInstance().modifyUserInfo(params, callback);
    }

    /**
     * 修改用户头像
     * @param bitmap 图像
     * @param callback 回调
     */
    public static void modifyUserAvatar(Bitmap bitmap, UserCallback callback) {
        // The Bitmap is forwarded as is; no scaling or compression happens here.
        UserRepository.getInstance().uploadAvatar(bitmap, callback);
    }

    /**
     * 获取手机号
     *
     * @param email    邮箱
     * @param callback
     */
    public static void getMobile(String email, UserCallback callback) {
        UserRepository.getInstance().getMobile(email, callback);
    }

    /**
     * 用户退出登录
     */
    public static void logout() {
        // Takes no callback, so the caller gets no result from logging out.
        UserRepository.getInstance().logout();
    }

}
