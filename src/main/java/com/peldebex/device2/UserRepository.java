/*
 * Turns AccountRepository's Observables into callback calls. Each method takes the matching
 * Observable and passes it to subscribe, which runs it on the IO scheduler and delivers the result
 * to the UserCallback on the main thread. Replies arrive as strings and are parsed into a
 * JSONObject. A parse failure and a stream error both go to onError. Only userControl returns its
 * Observable unsubscribed, and logout only clears the repository's state.
 */
package com.peldebex.device2;

import android.graphics.Bitmap;
import android.util.Base64;

import com.peldebex.api.UserManagerApi;
import com.peldebex.api2.AccountRepository;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user calls of UserManagerApi over AccountRepository. Each member takes its arguments in the
 * order UserManagerPlugin passes them. Passwords go on raw; DefaultAccountRepository hashes them.
 */
public class UserRepository {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile UserRepository instance;

    public static UserRepository getInstance() {
        if (instance == null) {
            synchronized (UserRepository.class) {
                if (instance == null) {
                    instance = new UserRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the Observable without subscribing, so nothing is sent until the caller subscribes
     * and chooses the threads.
     */
    public Observable<String> userControl(String eventId, Map<String, Object> params) {
        return AccountRepository.getInstance().updateUserControl(eventId, params);
    }

    public void register(String mobile, String password, String verCode, UserManagerApi.UserCallback userCallback) {
        subscribe(AccountRepository.getInstance().registerUser(mobile, password, verCode), userCallback);
    }

    /**
     * Same as the shorter overload but with a user name, and sent through registerWithUserName
     * instead of registerUser.
     */
    public void register(String userName, String mobile, String password, String verCode, UserManagerApi.UserCallback userCallback) {
        subscribe(AccountRepository.getInstance().registerWithUserName(userName, mobile, password, verCode), userCallback);
    }

    /**
     * appId is passed on as given; it is not read from the stored configuration.
     */
    public void regAccount(String email, String mobile, String password, String verCode, int appId, UserManagerApi.UserCallback userCallback) {
        subscribe(AccountRepository.getInstance().registerWithAppId(email, mobile, password, verCode, appId), userCallback);
    }

    public void sendRegisterCode(String mobile, UserManagerApi.UserCallback userCallback) {
        subscribe(AccountRepository.getInstance().sendVerificationCode(mobile), userCallback);
    }

    public void sendVerfCode(String email, String mobile, UserManagerApi.UserCallback userCallback) {
        subscribe(AccountRepository.getInstance().sendVerfCode(email, mobile), userCallback);
    }

    public void getVerifyCode(String mobile, UserManagerApi.UserCallback userCallback) {
        subscribe(AccountRepository.getInstance().getVerifyCode(mobile), userCallback);
    }

    public void resetUserPwd(String mobile, String verifyCode, String newPassword, UserManagerApi.UserCallback userCallback) {
        subscribe(AccountRepository.getInstance().resetPassword(mobile, verifyCode, newPassword), userCallback);
    }

    /**
     * Goes to findPassword, not to the AccountRepository.resetPassword that resetUserPwd uses.
     * This overload also takes an email ahead of the mobile and puts the code before the password.
     */
    public void resetPassword(String email, String mobile, String verCode, String password, UserManagerApi.UserCallback userCallback) {
        subscribe(AccountRepository.getInstance().findPassword(email, mobile, verCode, password), userCallback);
    }

    public void modifyUserPassword(String mobile, String oldPassword, String newPassword, UserManagerApi.UserCallback userCallback) {
        subscribe(AccountRepository.getInstance().modifyPassword(mobile, oldPassword, newPassword), userCallback);
    }

    public void fetchCurrentUser(UserManagerApi.UserCallback userCallback) {
        subscribe(AccountRepository.getInstance().queryHomeUser(), userCallback);
    }

    public void modifyUserInfo(Map<String, Object> params, UserManagerApi.UserCallback userCallback) {
        subscribe(AccountRepository.getInstance().modifyHomeUser(params), userCallback);
    }

    public void uploadAvatar(Bitmap bitmap, UserManagerApi.UserCallback userCallback) {
        subscribe(AccountRepository.getInstance().uploadFace(bitmap), userCallback);
    }

    public void getMobile(String email, UserManagerApi.UserCallback userCallback) {
        subscribe(AccountRepository.getInstance().queryMobile(email), userCallback);
    }

    /**
     * The reply is the image itself; the callback gets {"data": the bytes in Base64}.
     */
    public void downloadFile(String path, String post, String userId, UserManagerApi.UserCallback userCallback) {
        // fetchImage emits the raw ResponseBody. bytes() reads all of it into memory and closes
        // it, and the result is wrapped in JSON so that subscribe can parse it like any other
        // reply.
        subscribe(AccountRepository.getInstance().fetchImage(path, post).map(new Function<ResponseBody, String>() {
            public String apply(ResponseBody body) throws Exception {
                JSONObject json = new JSONObject();
                // NO_WRAP keeps the Base64 on one line, so the JSON string holds no escaped line
                // breaks. For example, three bytes encode to four characters.
                json.put("data", Base64.encodeToString(body.bytes(), Base64.NO_WRAP));
                return json.toString();
            }
        }), userCallback);
    }

    public void logout() {
        AccountRepository.getInstance().clear();
    }

    /**
     * Every callback method uses this. The Disposable from onSubscribe is dropped, so nothing here
     * cancels a request once it has been sent.
     */
    private void subscribe(Observable<String> observable, final UserManagerApi.UserCallback userCallback) {
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {}

                    public void onNext(String response) {
                        handleResult(response);
                    }

                    public void handleResult(String response) {
                        if (userCallback != null) {
                            try {
                                // A reply that is not a JSON object, such as an array or plain
                                // text, throws here and is reported through onError instead of
                                // onResult.
                                JSONObject json = new JSONObject(response);
                                userCallback.onResult(json);
                            } catch (JSONException e) {
                                userCallback.onError(e);
                            }
                        }
                    }

                    // Errors from the network or from the map in downloadFile arrive here. Without
                    // a callback they are swallowed.
                    public void onError(Throwable e) {
                        if (userCallback != null) {
                            userCallback.onError(e);
                        }
                    }

                    public void onComplete() {}
                });
    }
}
