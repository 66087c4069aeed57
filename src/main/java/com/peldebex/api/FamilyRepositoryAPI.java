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
     * @param memberId 成员ID
     * @param memberName 成员姓名
     * @param memberAvatar 成员头像
     * @param exceptionalFlag 例外标志
     * @param permission
     * @return
     */
    public static Observable<String> addFamilyMember(String memberId, String memberName, int memberAvatar, int exceptionalFlag, int permission) {
        // memberAvatar, exceptionalFlag and permission are plain ints forwarded with no range
        // checks.
        return ContentFacade.getInstance().addFamilyMember(memberId, memberName, memberAvatar, exceptionalFlag, permission);
    }

    /**
     * 邀请家庭成员
     *
     * @param memberId 成员ID
     * @param memberName 成员姓名
     * @return
     */
    public static Observable<String> inviteFamilyMember(String memberId, String memberName) {
        return ContentFacade.getInstance().inviteFamilyMember(memberId, memberName);
    }

    /**
     * 确认邀请进家庭
     *
     * @param memberId 成员ID
     * @param inviteFlag
     * @return
     */
    public static Observable<String> inviteToFamilyConfirm(String memberId, String inviteFlag) {
        return ContentFacade.getInstance().inviteToFamilyConfirm(memberId, inviteFlag);
    }

    /**
     * 家庭成员删除
     *
     * @param familyId 家庭ID
     * @param memberId 成员ID
     * @return
     */
    public static Observable<String> deleteFamilyMember(String familyId, String memberId) {
        return ContentFacade.getInstance().deleteFamilyMember(familyId, memberId);
    }

    /**
     * 转让管理员
     * @param memberId 成员ID
     * @return
     */
    public static Observable<String> assignFamilyAdmin(String memberId) {
        // Only the new admin's member ID is passed; no family ID is given in this call.
        return ContentFacade.getInstance().assignFamilyAdmin(memberId);
    }

    /**
     * 管理员退出家庭
     *
     * @param familyId 家庭ID
     * @return
     */
    public static Observable<String> adminQuitFamily(String familyId) {
        return ContentFacade.getInstance().adminQuitFamily(familyId);
    }

    /**
     * 普通成员退出家庭
     *
     * @param familyId 家庭ID
     * @return
     */
    public static Observable<String> normalMemberQuitHome(String familyId) {
        return ContentFacade.getInstance().normalMemberQuitHome(familyId);
    }

    /**
     * 同意邀请进家庭
     *
     * @param familyId 家庭ID
     * @param confirmFlag 确认标志
     * @param remark 备注
     * @return
     */
    public static Observable<String> agreeFriendHomeInvite(String familyId, String confirmFlag, String remark) {
        // Agree and refuse take identical arguments. The method chosen picks the ContentFacade
        // call, and confirmFlag is not checked against that choice here.
        return ContentFacade.getInstance().agreeFriendHomeInvite(familyId, confirmFlag, remark);
    }

    /**
     * 拒绝邀请进家庭
     *
     * @param familyId 家庭ID
     * @param confirmFlag 确认标志
     * @param remark 备注
     * @return
     */
    public static Observable<String> refuseFriendHomeInvite(String familyId, String confirmFlag, String remark) {
        return ContentFacade.getInstance().refuseFriendHomeInvite(familyId, confirmFlag, remark);
    }


    /**
     * 修改家庭信息
     * @param familyId 家庭ID
     * @param value 修改内容
     * @return
     */
    public static Observable<String> modifyFamilyInfo(String familyId, String value) {
        return ContentFacade.getInstance().modifyFamilyInfo(familyId, value);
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
     * @param newPwd        新密码
     * @param oldPwd        旧密码
     * @param captcha       验证码
     * @param mark          标记
     * @param regType       注册类型
     * @param extra
     * @return
     */
    public static Observable<String> modifyUserInfo(String userId, String newPwd, String oldPwd, String captcha, String mark, String regType, String extra) {
        // Not the same as UserManagerApi.modifyUserInfo, which takes a Map and a callback and goes
        // through UserRepository. Passwords and captcha pass as plain strings.
        return ContentFacade.getInstance().modifyUserInfo(userId, newPwd, oldPwd, captcha, mark, regType, extra);
    }
}
