/*
 * Singleton facade for family and member management that forwards each call to CloudQueryApi and
 * returns its Observable unchanged. No request is made until the caller subscribes, and threading
 * and reply parsing are left to the caller.
 */
package com.peldebex.device2;

import com.peldebex.api2.CloudQueryApi;

import io.reactivex.Observable;

public class ContentFacade {
    private static volatile ContentFacade instance;

    /**
     * Double-checked locking on a volatile field; only one instance is created even if threads
     * race on first use.
     */
    public static ContentFacade getInstance() {
        if (instance == null) {
            synchronized (ContentFacade.class) {
                if (instance == null) {
                    instance = new ContentFacade();
                }
            }
        }
        return instance;
    }

    public Observable<String> qryFamilyInfo() {
        return CloudQueryApi.getInstance().queryHome();
    }

    /**
     * gender, height and age are ints here, while modifyUserInfo passes gender, height and birth
     * year as strings.
     */
    public Observable<String> addFamilyMember(String name, String sign, int gender, int height, int age) {
        return CloudQueryApi.getInstance().addHomeMember(name, sign, gender, height, age);
    }


    public Observable<String> inviteFamilyMember(String name, String mobile) {
        return CloudQueryApi.getInstance().inviteUser(name, mobile);
    }

     /**
      * The message id and the admin's mobile are forwarded to joinHome in that order.
      */
     public Observable<String> inviteToFamilyConfirm(String msgId, String adminMobile) {
        return CloudQueryApi.getInstance().joinHome(msgId, adminMobile);
    }


    public Observable<String> deleteFamilyMember(String userId, String userMobile) {
        return CloudQueryApi.getInstance().deleteHomeUser(userId, userMobile);
    }


    public Observable<String> assignFamilyAdmin(String newAdminMobile) {
        return CloudQueryApi.getInstance().setAdmin(newAdminMobile);
    }


    /**
     * Takes the mobile of the member who becomes admin, like assignFamilyAdmin, whereas
     * normalMemberQuitHome passes a single mobile to userExitHome.
     */
    public Observable<String> adminQuitFamily(String newAdminMobile) {
        return CloudQueryApi.getInstance().adminExitHome(newAdminMobile);
    }

    public Observable<String> normalMemberQuitHome(String mobile) {
        return CloudQueryApi.getInstance().userExitHome(mobile);
    }

    public Observable<String> agreeFriendHomeInvite(String destHomeId, String destMobile, String msgId) {
        return CloudQueryApi.getInstance().agreeAddFriend(destHomeId, destMobile, msgId);
    }

    /**
     * Takes the same three values as agreeFriendHomeInvite and differs only in calling
     * refuseAddFriend.
     */
    public Observable<String> refuseFriendHomeInvite(String destHomeId, String destMobile, String msgId) {
        return CloudQueryApi.getInstance().refuseAddFriend(destHomeId, destMobile, msgId);
    }


    public Observable<String> modifyFamilyInfo(String familyName, String familySign) {
        return CloudQueryApi.getInstance().modifyHomeInfo(familyName, familySign);
    }


    /**
     * No icon data is passed from this method.
     */
    public Observable<String> modifyFamilyIcon() {
        return CloudQueryApi.getInstance().modifyHomeIcon();
    }

    public Observable<String> queryMobileStatus(String mobile) {
        return CloudQueryApi.getInstance().syncUserStatus(mobile);
    }


    public Observable<String> modifyUserInfo(String userId, String mobile, String name, String sign, String gender, String height, String birthYear) {
        return CloudQueryApi.getInstance().modifyHomeUser(userId, mobile, name, sign, gender, height, birthYear);
    }
}
