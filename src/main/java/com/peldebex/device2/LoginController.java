/*
 * Signs a user in: login sends the credentials through DeviceApi2.authenticate on an IO thread
 * and, on the main thread, turns the reply into a JSONObject with code and msg for the caller. On
 * success it stores the token in DeviceInfo and gives ConnectionManager the username and original
 * password before calling connect.
 */
package com.peldebex.device2;

import com.peldebex.api.UserManagerApi;
import com.peldebex.device.DeviceInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginController {
    private static volatile LoginController instance;

    public static LoginController getInstance() {
        if (instance == null) {
            synchronized (LoginController.class) {
                if (instance == null) {
                    instance = new LoginController();
                }
            }
        }
        return instance;
    }

    public void login(final String username, final String password,
                      final String packageName, final String deviceToken,
                      final UserManagerApi.UserCallback userCallback) {

        // Only the value returned by Md5Util.hashIfShort is sent to the server; the unaltered
        // password is what ConnectionManager receives after success.
        String hashedPassword = com.peldebex.security.Md5Util.hashIfShort(password);

        com.peldebex.api2.DeviceApi2.getInstance().authenticate(username, hashedPassword, packageName, deviceToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {}

                    public void onNext(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                        // With no callback the reply is never parsed, so no token is stored and
                        // connect is not called.
                        if (userCallback != null) {
                            JSONObject result = parseLoginResult(username, password, response);
                            userCallback.onResult(result);
                        }
                    }

                    public void onError(Throwable e) {
                        if (userCallback != null) {
                            userCallback.onError(e);
                        }
                    }

                    public void onComplete() {}
                });
    }

    /**
     * Here 100000 means success and 100005 failure. A null reply gives code 100005; "{}" gives
     * 100000 and a connect with no token stored; {"code":100000,"data":{"token":"t"}} stores t as
     * secret key and username as app id.
     */
    private JSONObject parseLoginResult(String username, String password, String response) {
        String msg;
        int code = 100005;
        JSONObject json = new JSONObject();
        if (response != null) {
            // a JSON response without a "code" field counts as success; one that can't be read fails
            code = 100000;
            try {
                JSONObject parsed = new JSONObject(response);
                if (parsed.has("code")) {
                    code = parsed.getInt("code");
                    // Only a reply carrying code becomes the returned object, so the server's
                    // other fields reach the caller; its msg is overwritten below.
                    json = parsed;
                }

                if (code == 100000 && parsed.has("data")) {
                    // If data is present but not an object, getJSONObject throws and code falls
                    // back to 100005, while json keeps the server's fields.
                    parsed = parsed.getJSONObject("data");
                }

                if (code == 100000 && parsed.has("token")) {
                    DeviceInfo.setAppId(username);
                    DeviceInfo.setSecretKey(parsed.getString("token"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                code = 100005;
            }
        }
        if (code == 100000) {
            msg = "用户登陆成功";
            com.peldebex.protocol.ConnectionManager.getInstance().setUsername(username);
            com.peldebex.protocol.ConnectionManager.getInstance().setPassword(password);
            // connect() runs on the main thread, since this parsing happens in onNext after
            // observeOn.
            com.peldebex.protocol.ConnectionManager.getInstance().connect();
        } else {
            msg = "用户登陆失败";
        }
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
