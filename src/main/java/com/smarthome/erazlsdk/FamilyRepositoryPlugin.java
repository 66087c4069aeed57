/*
 * Serves the "FamilyRepositoryPlugin" Flutter method channel: onMethodCall reads named arguments,
 * passes them to the matching FamilyRepositoryAPI method and gives the returned Observable to
 * subscribeOn. subscribeOn runs the work on the IO scheduler and answers on the main thread with
 * the emitted JSON string parsed into a Map. Errors become a code -1 map from getError. For every
 * known method, success and failure both go through result.success, so Dart tells them apart by
 * the map's contents; unknown names get notImplemented.
 */
package com.smarthome.erazlsdk;

import com.peldebex.api.FamilyRepositoryAPI;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smarthome.common.GsonTypeAdapter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyRepositoryPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Binds a new instance to the channel named "FamilyRepositoryPlugin";
     * FlutterErazlsdkPlugin.registerWith calls this on the shared registrar.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), "FamilyRepositoryPlugin");
        FamilyRepositoryPlugin instance = new FamilyRepositoryPlugin();
        channel.setMethodCallHandler(instance);
    }

    /**
     * Subscribes on the IO scheduler and observes on the main thread, the thread where
     * MethodChannel.Result must be called. No Disposable is kept, onComplete does nothing, and a
     * null observable sends no reply.
     */
    private void subscribeOn(Observable<String> observable, final MethodChannel.Result result) {
        if (observable != null) {
            try {
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(String s) {
                                // A parse failure is answered as code -1 instead of escaping the
                                // observer. For example, an emitted JSON array or plain text can't
                                // be read into a Map.
                                try {
                                    Type type = new TypeToken<Map<String, Object>>() {
                                    }.getType();
                                    Map<String, Object> toMap = FamilyRepositoryPlugin.buildGson().fromJson(s, type);
                                    result.success(toMap);
                                } catch (Exception e) {
                                    result.success(getError(e));
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                result.success(getError(e));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } catch (Exception e) {
                result.success(getError(e));
            }
        }
    }

    /**
     * Builds {code: -1, msg: message} through org.json and Gson. When getMessage() is null,
     * org.json's put removes the msg key, so Dart then gets only code.
     */
    private Map<String, Object> getError(Throwable e) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", -1);
            error.put("msg", e.getMessage());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        return GsonTypeAdapter.buildGson().fromJson(error.toString(), type);
    }


    /**
     * Each branch wraps its work in try. A ClassCastException from a wrongly typed argument, or an
     * exception from the API call, becomes a code -1 reply. A missing key yields null, which is
     * passed to the API unchanged.
     */
    @Override
    public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
        if ("qryFamilyInfo".equals(methodCall.method)) {
            try {
                // Takes no arguments.
                Observable<String> observable = FamilyRepositoryAPI.qryFamilyInfo();
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("addFamilyMember".equals(methodCall.method)) {
            try {
                String name = methodCall.argument("name");
                String sign = methodCall.argument("sign");
                // gender, height and age must be Dart ints that fit in 32 bits, which Flutter's
                // codec decodes as Integer. A string, or a larger int decoded as Long, throws
                // ClassCastException, which is answered as code -1.
                Integer gender = methodCall.argument("gender");
                Integer height = methodCall.argument("height");
                Integer age = methodCall.argument("age");
                Observable<String> observable = FamilyRepositoryAPI.addFamilyMember(name, sign, gender, height, age);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("inviteFamilyMember".equals(methodCall.method)) {
            try {
                // The invitee's name is read from key "name", and the phone number from "mobile".
                String destUserName = methodCall.argument("name");
                String mobile = methodCall.argument("mobile");
                Observable<String> observable = FamilyRepositoryAPI.inviteFamilyMember(destUserName, mobile);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("deleteFamilyMember".equals(methodCall.method)) {
            try {
                // Both values are read as Strings, so a numeric user id sent from Dart throws
                // ClassCastException.
                String delUserId = methodCall.argument("delUserId");
                String delUserMobile = methodCall.argument("delUserMobile");
                Observable<String> observable = FamilyRepositoryAPI.deleteFamilyMember(delUserId, delUserMobile);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("assignFamilyAdmin".equals(methodCall.method)) {
            try {
                // The new admin is identified by mobile number under key "newAdminMobile".
                String newAdminMobile = methodCall.argument("newAdminMobile");
                Observable<String> observable = FamilyRepositoryAPI.assignFamilyAdmin(newAdminMobile);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("adminQuitFamily".equals(methodCall.method)) {
            try {
                // The mobile is read from key "newAdminMobile", the same key assignFamilyAdmin
                // uses, not from "mobile".
                String mobile = methodCall.argument("newAdminMobile");
                Observable<String> observable = FamilyRepositoryAPI.adminQuitFamily(mobile);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("modifyFamilyInfo".equals(methodCall.method)) {
            try {
                // Both name and sign are read as Strings; either may be null if Dart leaves the
                // key out.
                String familyName = methodCall.argument("familyName");
                String familySign = methodCall.argument("familySign");
                Observable<String> observable = FamilyRepositoryAPI.modifyFamilyInfo(familyName, familySign);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("normalMemberQuitHome".equals(methodCall.method)) {
            try {
                // Unlike adminQuitFamily, this branch reads the mobile from key "mobile".
                String mobile = methodCall.argument("mobile");
                Observable<String> observable = FamilyRepositoryAPI.normalMemberQuitHome(mobile);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("agreeFriendHomeInvite".equals(methodCall.method)) {
            try {
                // Uses the same three keys as refuseFriendHomeInvite: destHomeId, destMobile and
                // msgId, all as Strings.
                String destHomeId = methodCall.argument("destHomeId");
                String destMobile = methodCall.argument("destMobile");
                String msgId = methodCall.argument("msgId");
                Observable<String> observable = FamilyRepositoryAPI.agreeFriendHomeInvite(destHomeId, destMobile, msgId);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("refuseFriendHomeInvite".equals(methodCall.method)) {
            try {
                String destHomeId = methodCall.argument("destHomeId");
                String destMobile = methodCall.argument("destMobile");
                String msgId = methodCall.argument("msgId");
                Observable<String> observable = FamilyRepositoryAPI.refuseFriendHomeInvite(destHomeId, destMobile, msgId);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("queryMobileStatus".equals(methodCall.method)) {
            try {
                // The mobile is read from key "destMobile", not "mobile".
                String mobile = methodCall.argument("destMobile");
                Observable<String> observable = FamilyRepositoryAPI.queryMobileStatus(mobile);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if ("inviteToFamilyConfirm".equals(methodCall.method)) {
            try {
                // Reads msgId and adminMobile as Strings and passes them in that order.
                String msgId = methodCall.argument("msgId");
                String adminMobile = methodCall.argument("adminMobile");
                Observable<String> observable = FamilyRepositoryAPI.inviteToFamilyConfirm(msgId,adminMobile);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else if("modifyUserInfo".equals(methodCall.method)){
            try {
                String userId = methodCall.argument("userId");
                String mobile = methodCall.argument("mobile");
                String name = methodCall.argument("name");
                String sign = methodCall.argument("sign");
                // Unlike addFamilyMember, gender, height and birthYear are read as Strings here,
                // so Dart must send them as strings. An int value throws ClassCastException, which
                // is answered as code -1.
                String gender = methodCall.argument("gender");
                String height = methodCall.argument("height");
                String birthYear = methodCall.argument("birthYear");
                Observable<String> observable = FamilyRepositoryAPI.modifyUserInfo(userId,mobile,name,sign,gender,height,birthYear);
                subscribeOn(observable, result);
            } catch (Exception e) {
                result.success(getError(e));
            }
        } else {
            result.notImplemented();
        }
    }
    /**
     * Calls GsonTypeAdapter.buildGson(), the same builder getError uses directly, so success and
     * error replies are parsed the same way.
     */
    private static Gson buildGson() {
        return GsonTypeAdapter.buildGson();
    }
}
