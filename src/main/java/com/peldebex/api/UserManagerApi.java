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
     * @param id 用户ID
     * @param params 参数
     * @return
     */
    public static Observable<String> userControl(String id, Map<String, Object> params) {
        // The only method here that returns an Observable; the caller subscribes and disposes.
        return UserRepository.getInstance().userControl(id, params);
    }

    /**
     * 注册
     *
     * @param username 用户名
     * @param password 密码
     * @param phone 手机号
     * @param mCallback 回调
     */
    @Deprecated
    public static void register(String username, String password, String phone, UserCallback mCallback) {
        // regAccount replaces this and also takes a verification code and a type.
        UserRepository.getInstance().register(username, password, phone, mCallback);
    }

    /**
     * 注册
     *
     * @param username 用户名
     * @param password 密码
     * @param phone    手机号
     * @param code     验证码
     * @param callback 回调
     */
    @Deprecated
    public static void register(String username, String password, String phone, String code, UserCallback callback) {
        UserRepository.getInstance().register(username, password, phone, code, callback);
    }

    /**
     * 注册帐号
     * @param username 用户名
     * @param password 密码
     * @param phone 电话号码
     * @param code    验证码
     * @param type
     * @param callback 回调
     */
    public static void regAccount(String username, String password, String phone, String code, int type, UserCallback callback) {
        UserRepository.getInstance().regAccount(username, password, phone, code, type, callback);
    }

    /**
     * 发送注册验证码
     * @param phone     手机号
     * @param callback
     */
    @Deprecated
    public static void sendRegisterCode(String phone, UserCallback callback) {
        // sendVerfCode replaces this and also takes a code type.
        UserRepository.getInstance().sendRegisterCode(phone, callback);
    }

    /**
     * 发送验证码
     * @param phone 电话
     * @param type 类别
     * @param callback 回调
     */
    public static void sendVerfCode(String phone, String type, UserCallback callback) {
        UserRepository.getInstance().sendVerfCode(phone, type, callback);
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
     * @param username 用户名
     * @param password 密码
     * @param phone 手机号
     * @param callback 回调
     */
    @Deprecated
    public static void resetUserPwd(String username, String password, String phone, UserCallback callback) {
        // resetPassword replaces this and adds the verification code.
        UserRepository.getInstance().resetUserPwd(username, password, phone, callback);
    }

    /**
     * 重置密码
     *
     * @param username 用户名
     * @param password 密码
     * @param phone    手机号
     * @param code     验证码
     * @param callback 回调
     */
    public static void resetPassword(String username, String password, String phone, String code, UserCallback callback) {
        UserRepository.getInstance().resetPassword(username, password, phone, code, callback);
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
     * @param appId 应用ID
     * @param appKey 应用KEY
     * @param callback 回调
     */
    public static void login(String username, String password, String appId, String appKey, UserCallback callback) {
        // Login alone goes through LoginController. Every other user call, including logout, uses
        // UserRepository.
        LoginController.getInstance().login(username, password, appId, appKey, callback);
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
     * @param id       编号
     * @param callback
     */
    public static void getMobile(String id, UserCallback callback) {
        UserRepository.getInstance().getMobile(id, callback);
    }

    /**
     * 用户退出登录
     */
    public static void logout() {
        // Takes no callback, so the caller gets no result from logging out.
        UserRepository.getInstance().logout();
    }

}
