package com.peldebex.api2;

import android.graphics.Bitmap;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Description: 定义注册、重置、找回密码等api对应的Repository接口
 */

public abstract class AccountRepository {

    /**
     * Always a DefaultAccountRepository, created on first getInstance() call.
     */
    private static volatile AccountRepository instance;

    public static AccountRepository getInstance() {
        if (instance == null) {
            synchronized (AccountRepository.class) {
                if (instance == null)
                    instance = new DefaultAccountRepository();
            }
        }
        return instance;
    }

    /**
     * 验证验证码
     *
     * @param mobile 手机号码
     */
    public abstract Observable<String> getVerifyCode(String mobile);

    /**
     * 发送验证码
     *
     * @param mobile 手机号码
     */
    public abstract Observable<String> sendVerificationCode(String mobile);


    /**
     * 发送短信验证码
     *
     * @param email  用户邮箱
     * @param mobile 手机号码
     */
    public abstract Observable<String> sendVerfCode(String email, String mobile);


    /**
     * 注册
     *
     * @param mobile   手机号码
     * @param password 密码
     * @param verCode  验证码
     */
    public abstract Observable<String> registerUser(String mobile, String password, String verCode);

    /**
     * 查询家庭用户
     */
    public abstract Observable<String> queryHomeUser();

    /**
     * 重置密码
     *
     * @param mobile      手机号码
     * @param verifyCode  验证码
     * @param newPassword 新密码
     */
    public abstract Observable<String> resetPassword(String mobile, String verifyCode, String newPassword);

    /**
     * 上传人脸信息
     *
     * @param bitmap  图片
     */
    public abstract Observable<String> uploadFace(Bitmap bitmap);

    /**
     * 修改家庭用户信息
     *
     * @param params  用户信息
     */
    public abstract Observable<String> modifyHomeUser(Map<String, Object> params);

    /**
     * 修改密码
     * @param mobile 手机号码
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    public abstract Observable<String> modifyPassword(String mobile, String oldPassword, String newPassword);

    /**
     * 下载图片
     *
     * @param path 图片路径
     * @param unused 未使用
     */
    public abstract Observable<ResponseBody> fetchImage(String path, String unused);

    /**
     * Logs out: forgets the account, token, home, session and user ids and the push login that
     * logging in stored.
     */
    public abstract void clear();

    /**
     * 通过邮箱查询手机号码
     * @param email 用户邮箱
     */
    public abstract  Observable<String> queryMobile(String email);

    /**
     * 找回密码
     * @param email 用户邮箱
     * @param mobile 手机号码
     * @param verCode 验证码
     * @param password 新密码
     */
    public abstract Observable<String> findPassword(String email, String mobile, String verCode, String password);


    /**
     * 用户注册
     * @param email 用户邮箱
     * @param mobile 手机号码
     * @param password 密码
     * @param verCode 验证码
     * @param appId 应用ID
     */
    public abstract Observable<String> registerWithAppId(String email, String mobile, String password, String verCode, int appId);

    /**
     *
     * 用户信息更新
     *  */
    public abstract Observable<String> updateUserControl(String eventId, Map<String, Object> params);
    /**
     * 用户注册
     * @param userName 用户名
     * @param mobile 手机号码
     * @param password 密码
     * @param verCode 验证码
     */
    public abstract Observable<String> registerWithUserName(String userName, String mobile, String password, String verCode);
}
