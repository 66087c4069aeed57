package com.peldebex.api;

import com.peldebex.device2.ContentFacade;

import io.reactivex.Observable;

public class FamilyRepositoryAPI {

    /**
     * 查询家庭详情
     * @return
     */
    public static Observable<String> qryFamilyInfo() {
        // Every method here only returns the Observable from ContentFacade. Nothing here
        // subscribes, so the caller owns the subscription and its disposal.
        return ContentFacade.getInstance().qryFamilyInfo();
    }

    /**
     * 添加家庭成员
     * @param name 姓名
     * @param sign 签名
     * @param gender 性别
     * @param height 身高
     * @param age 年龄（作为 birth_year 发送）
     * @return
     */
    public static Observable<String> addFamilyMember(String name, String sign, int gender, int height, int age) {
        // gender, height and age are plain ints forwarded with no range
        // checks.
        return ContentFacade.getInstance().addFamilyMember(name, sign, gender, height, age);
    }

    /**
     * 邀请家庭成员
     *
     * @param name 姓名
     * @param mobile 手机号
     * @return
     */
    public static Observable<String> inviteFamilyMember(String name, String mobile) {
        return ContentFacade.getInstance().inviteFamilyMember(name, mobile);
    }

    /**
     * 确认邀请进家庭
     *
     * @param msgId 消息ID
     * @param adminMobile 管理员手机号
     * @return
     */
    public static Observable<String> inviteToFamilyConfirm(String msgId, String adminMobile) {
        return ContentFacade.getInstance().inviteToFamilyConfirm(msgId, adminMobile);
    }

    /**
     * 家庭成员删除
     *
     * @param userId 用户ID
     * @param userMobile 用户手机号
     * @return
     */
    public static Observable<String> deleteFamilyMember(String userId, String userMobile) {
        return ContentFacade.getInstance().deleteFamilyMember(userId, userMobile);
    }

    /**
     * 转让管理员
     * @param newAdminMobile 新管理员手机号
     * @return
     */
    public static Observable<String> assignFamilyAdmin(String newAdminMobile) {
        // Only the new admin's mobile is passed; no family ID is given in this call.
        return ContentFacade.getInstance().assignFamilyAdmin(newAdminMobile);
    }

    /**
     * 管理员退出家庭
     *
     * @param newAdminMobile 新管理员手机号
     * @return
     */
    public static Observable<String> adminQuitFamily(String newAdminMobile) {
        return ContentFacade.getInstance().adminQuitFamily(newAdminMobile);
    }

    /**
     * 普通成员退出家庭
     *
     * @param mobile 手机号
     * @return
     */
    public static Observable<String> normalMemberQuitHome(String mobile) {
        return ContentFacade.getInstance().normalMemberQuitHome(mobile);
    }

    /**
     * 同意邀请进家庭
     *
     * @param destHomeId 对方家庭ID
     * @param destMobile 对方手机号
     * @param msgId 消息ID
     * @return
     */
    public static Observable<String> agreeFriendHomeInvite(String destHomeId, String destMobile, String msgId) {
        // Agree and refuse take identical arguments. The method chosen picks the ContentFacade
        // call, and with it the type sent.
        return ContentFacade.getInstance().agreeFriendHomeInvite(destHomeId, destMobile, msgId);
    }

    /**
     * 拒绝邀请进家庭
     *
     * @param destHomeId 对方家庭ID
     * @param destMobile 对方手机号
     * @param msgId 消息ID
     * @return
     */
    public static Observable<String> refuseFriendHomeInvite(String destHomeId, String destMobile, String msgId) {
        return ContentFacade.getInstance().refuseFriendHomeInvite(destHomeId, destMobile, msgId);
    }


    /**
     * 修改家庭信息
     * @param familyName 家庭名称
     * @param familySign 家庭签名
     * @return
     */
    public static Observable<String> modifyFamilyInfo(String familyName, String familySign) {
        return ContentFacade.getInstance().modifyFamilyInfo(familyName, familySign);
    }

    /**
     * 修改家庭头像
     * @return
     */
    public static Observable<String> modifyFamilyIcon() {
        // No family ID or image data is passed from here.
        return ContentFacade.getInstance().modifyFamilyIcon();
    }

    /**
     * 查询用户手机是否注册
     *
     * @param mobile        手机号码/账号
     * @return
     */
    public static Observable<String> queryMobileStatus(String mobile) {
        return ContentFacade.getInstance().queryMobileStatus(mobile);
    }

    /**
     * 修改用户信息
     *
     * @param userId        用户ID
     * @param mobile        手机号
     * @param name          姓名
     * @param sign          签名
     * @param gender        性别
     * @param height        身高
     * @param birthYear     出生年份
     * @return
     */
    public static Observable<String> modifyUserInfo(String userId, String mobile, String name, String sign, String gender, String height, String birthYear) {
        // Not the same as UserManagerApi.modifyUserInfo, which takes a Map and a callback and goes
        // through UserRepository. gender, height and birthYear pass as strings.
        return ContentFacade.getInstance().modifyUserInfo(userId, mobile, name, sign, gender, height, birthYear);
    }
}
