/*
 * Bridges a Flutter method channel named "UserManagerPlugin" to the static calls of UserManagerApi
 * for registration, verification codes, login, password changes, user info and logout. Each
 * incoming call is matched by its method name, its arguments are read from the channel, and the
 * matching UserManagerApi call gets a UserCallback that answers the Dart side. A JSON response is
 * decoded into a Map through the Gson from buildGson. A failure reported to onError or thrown
 * while setting up the call also goes out through result.success, as a map holding code -1 and
 * msg. Logout answers with true, and unknown method names get notImplemented.
 */
package com.smarthome.erazlsdk;

import com.peldebex.api.UserManagerApi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smarthome.common.GsonTypeAdapter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves the whole channel and keeps no state between calls; each reply goes through
 * the Result captured by that call's callback.
 */
public class UserManagerPlugin implements MethodChannel.MethodCallHandler {
    public static final String TAG = "com.smarthome.erazlsdk.UserManagerPlugin";

    /**
     * Creates the channel on the registrar's messenger and attaches a new handler; the channel
     * name must match the one the Dart side opens, or its calls never reach onMethodCall.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), "UserManagerPlugin");
        UserManagerPlugin userManagerPlugin = new UserManagerPlugin();
        channel.setMethodCallHandler(userManagerPlugin);
    }


    /**
     * Branches are tried in order by comparing methodCall.method, so one branch runs per call.
     * Failures handled here are answered with result.success, not result.error, so the Dart side
     * receives them as ordinary maps and has to check code.
     */
    @Override
    public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
        ////旧版-用户注册
        if (methodCall.method.equals("registerOld")) {
            // A missing key comes back from argument as null and is passed on unchanged; only an
            // exception thrown while reading the arguments or starting the request reaches the
            // catch below.
            try {
                String userName = methodCall.argument("name");
                String phone = methodCall.argument("phone");
                String password = methodCall.argument("password");
                String code = methodCall.argument("code");

                UserManagerApi.register(userName, phone, password, code, new UserManagerApi.UserCallback() {
                    @Override
                    public void onResult(JSONObject res) {
                        // The TypeToken carries the generic Map<String, Object> type to Gson at
                        // runtime; the value types inside the decoded map depend on the
                        // configuration from buildGson.
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        // The response is turned into text with toString and parsed again, not
                        // converted field by field; for example, a JSONObject holding
                        // {"code":0,"data":{...}} reaches Dart as a map with the keys code and
                        // data.
                        Map<String, Object> mapObject = buildGson().fromJson(res.toString(), type);
                        result.success(mapObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Built directly in a HashMap, unlike getError, so a null exception
                        // message is sent as a msg entry with a null value instead of leaving the
                        // key out.
                        Map<String, Object> error = new HashMap<>();
                        error.put("code", -1);
                        error.put("msg", e.getMessage());
                        result.success(error);

                    }
                });
            } catch (Exception e) {
                // Covers exceptions thrown synchronously, such as a wrongly typed argument or one
                // thrown by register before it returns; the reply has the same code -1 and msg
                // shape as onError's.
                result.success(
                        getError(e)
                );
            }
        }
        //手机注册用户
        else if (methodCall.method.equals("regAccount")) {
            try {
                String code = methodCall.argument("code");
                String emailAddress = methodCall.argument("email");
                String phoneNumber = methodCall.argument("mobile");
                String password = methodCall.argument("password");
                // Read as Integer: a Dart int that fits in 32 bits arrives as Integer, while a
                // larger one arrives as Long and this assignment throws ClassCastException, which
                // the catch answers with code -1.
                Integer applicationId = methodCall.argument("appId");
                // Both email and mobile are handed over together; either may be null if the caller
                // sent only one, and which one the request uses is decided inside UserManagerApi.
                UserManagerApi.regAccount(emailAddress, phoneNumber, password, code, applicationId, new UserManagerApi.UserCallback() {
                    @Override
                    public void onResult(JSONObject res) {
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> mapObject = buildGson().fromJson(res.toString(), type);
                        result.success(mapObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Map<String, Object> error = new HashMap<>();
                        error.put("code", -1);
                        error.put("msg", e.getMessage());
                        result.success(error);

                    }
                });
            } catch (Exception e) {
                result.success(
                        getError(e)
                );
            }
        }
        //发送验证码
        else if (methodCall.method.equals("sendVerfCode")) {
            try {
                String emailAddress = methodCall.argument("email");
                String phoneNumber = methodCall.argument("mobile");
                UserManagerApi.sendVerfCode(emailAddress, phoneNumber, new UserManagerApi.UserCallback() {
                    @Override
                    public void onResult(JSONObject res) {
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> mapObject = buildGson().fromJson(res.toString(), type);
                        result.success(mapObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Map<String, Object> error = new HashMap<>();
                        error.put("code", -1);
                        error.put("msg", e.getMessage());
                        result.success(error);
                    }
                });
            } catch (Exception e) {
                result.success(
                        getError(e)
                );
            }
        }
        //修改密码
        else if (methodCall.method.equals("modifyUserPassword")) {
            try {
                // The phone number is taken from the phone key here, whereas regAccount,
                // sendVerfCode and resetPassword read it from mobile.
                String phoneNumber = methodCall.argument("phone");
                String oldPassword = methodCall.argument("oldPassword");

                String newPassword = methodCall.argument("newPassword");
                UserManagerApi.modifyUserPassword(phoneNumber, oldPassword, newPassword, new UserManagerApi.UserCallback() {
                    @Override
                    public void onResult(JSONObject res) {
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> mapObject = buildGson().fromJson(res.toString(), type);
                        result.success(mapObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Map<String, Object> error = new HashMap<>();
                        error.put("code", -1);
                        error.put("msg", e.getMessage());
                        result.success(error);
                    }
                });
            } catch (Exception e) {
                result.success(
                        getError(e)
                );
            }
        }

        //根据邮箱获取手机号
        else if (methodCall.method.equals("getMobile")) {
            try {
                String emailAddress = methodCall.argument("email");
                UserManagerApi.getMobile(emailAddress, new UserManagerApi.UserCallback() {
                    @Override
                    public void onResult(JSONObject res) {
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> mapObject = buildGson().fromJson(res.toString(), type);
                        result.success(mapObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Map<String, Object> error = new HashMap<>();
                        error.put("code", -1);
                        error.put("msg", e.getMessage());
                        result.success(error);
                    }
                });
            } catch (Exception e) {
                result.success(
                        getError(e)
                );
            }
        }
        //重置密码
        else if (methodCall.method.equals("resetPassword")) {
            try {
                // Uses the same keys as regAccount except appId; any absent key reaches
                // resetPassword as null.
                String emailAddress = methodCall.argument("email");
                String phoneNumber = methodCall.argument("mobile");
                String code = methodCall.argument("code");
                String password = methodCall.argument("password");

                UserManagerApi.resetPassword(emailAddress, phoneNumber, code, password, new UserManagerApi.UserCallback() {
                    @Override
                    public void onResult(JSONObject res) {
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> mapObject = buildGson().fromJson(res.toString(), type);
                        result.success(mapObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Map<String, Object> error = new HashMap<>();
                        error.put("code", -1);
                        error.put("msg", e.getMessage());
                        result.success(error);
                    }
                });
            } catch (Exception e) {
                result.success(
                        getError(e)
                );
            }
        }
        //获取验证码
        else if (methodCall.method.equals("getVerifyCode")) {
            try {
                // Here the whole argument is the phone string, not a map: the Dart side must pass
                // a bare string, and a map argument makes this assignment throw
                // ClassCastException, which the catch answers with code -1.
                String phone = methodCall.arguments();
                UserManagerApi.getVerifyCode(phone, new UserManagerApi.UserCallback() {
                    @Override
                    public void onResult(JSONObject res) {
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> mapObject = buildGson().fromJson(res.toString(), type);
                        result.success(mapObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Map<String, Object> error = new HashMap<>();
                        error.put("code", -1);
                        error.put("msg", e.getMessage());
                        result.success(error);
                    }
                });
            } catch (Exception e) {
                result.success(
                        getError(e)
                );
            }
        }
        //发送注册验证码
        else if (methodCall.method.equals("sendRegisterCode")) {
            try {
                // Like getVerifyCode, this expects a bare string as the whole argument.
                String phone = methodCall.arguments();
                UserManagerApi.sendRegisterCode(phone, new UserManagerApi.UserCallback() {
                    @Override
                    public void onResult(JSONObject res) {
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> mapObject = buildGson().fromJson(res.toString(), type);
                        result.success(mapObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Map<String, Object> error = new HashMap<>();
                        error.put("code", -1);
                        error.put("msg", e.getMessage());
                        result.success(error);
                    }
                });

            } catch (Exception e) {
                result.success(
                        getError(e)
                );
            }
        }
        //用户登录
        else if (methodCall.method.equals("login")) {
            try {
                // The request is made only when both the password and account keys are present;
                // otherwise the -1 map answers. packageName and deviceToken may be missing and are
                // then passed on as null.
                if (methodCall.hasArgument("password") && methodCall.hasArgument("account")) {
                    String password = methodCall.argument("password");
                    String account = methodCall.argument("account");
                    String packageName = methodCall.argument("packageName");
                    String deviceToken = methodCall.argument("deviceToken");
                    UserManagerApi.login(account, password, packageName, deviceToken, new UserManagerApi.UserCallback() {
                        @Override
                        public void onResult(JSONObject res) {
                            Type type = new TypeToken<Map<String, Object>>() {
                            }.getType();
                            Map<String, Object> mapObject = buildGson().fromJson(res.toString(), type);
                            result.success(mapObject);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Map<String, Object> error = new HashMap<>();
                            error.put("code", -1);
                            error.put("msg", e.getMessage());
                            result.success(error);
                        }
                    });
                } else {
                    // The message given here becomes msg in the reply, so the caller receives
                    // {code: -1, msg: "account and password are required"}.
                    result.success(getError(new IllegalArgumentException("account and password are required")));
                }
            } catch (Exception e) {
                result.success(
                        getError(e)
                );
            }
        }
        //重置密码
        else if (methodCall.method.equals("resetUserPwd")) {
            try {
                // Reads phone, code and password, the phone-keyed counterpart of the email and
                // mobile arguments read by resetPassword.
                String phone = methodCall.argument("phone");
                String code = methodCall.argument("code");
                String password = methodCall.argument("password");
                UserManagerApi.resetUserPwd(phone, code, password, new UserManagerApi.UserCallback() {
                    @Override
                    public void onResult(JSONObject res) {
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> mapObject = buildGson().fromJson(res.toString(), type);
                        result.success(mapObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Map<String, Object> error = new HashMap<>();
                        error.put("code", -1);
                        error.put("msg", e.getMessage());
                        result.success(error);
                    }
                });
            } catch (Exception e) {
                result.success(
                        getError(e)
                );
            }
        }
        //获取用户信息
        else if (methodCall.method.equals("getUserInfo")) {
            try {

                // Takes no arguments, so nothing about which user to query is passed from this
                // side.
                UserManagerApi.getUserInfo(new UserManagerApi.UserCallback() {
                    @Override
                    public void onResult(JSONObject res) {
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> mapObject = buildGson().fromJson(res.toString(), type);
                        result.success(mapObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Map<String, Object> error = new HashMap<>();
                        error.put("code", -1);
                        error.put("msg", e.getMessage());
                        result.success(error);
                    }
                });
            } catch (Exception e) {
                result.success(
                        getError(e)
                );
            }
        }
        //编辑用户信息
        else if (methodCall.method.equals("modifyUserInfo")) {
            try {
                String phone = methodCall.argument("phone");
                // "data" must arrive as a map. When it is absent, put throws
                // NullPointerException, which the catch below returns as a code -1 error. The
                // phone always overwrites any "mobile" already in data, and the decoded map from
                // the channel is changed in place.
                Map<String, Object> data = methodCall.argument("data");
                data.put("mobile", phone);

                UserManagerApi.modifyUserInfo(data, new UserManagerApi.UserCallback() {
                    @Override
                    public void onResult(JSONObject res) {
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> mapObject = buildGson().fromJson(res.toString(), type);
                        result.success(mapObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Map<String, Object> error = new HashMap<>();
                        error.put("code", -1);
                        error.put("msg", e.getMessage());
                        result.success(error);

                    }
                });
            } catch (Exception e) {
                result.success(
                        getError(e)
                );
            }
        }
        //注销
        else if (methodCall.method.equals("logout")) {
            try {
                // Runs synchronously; true is sent only after logout returns without throwing,
                // otherwise the catch sends the code -1 map.
                UserManagerApi.logout();
                result.success(true);
            } catch (Exception e) {
                result.success(
                        getError(e)
                );
            }
        } else {
            // Reached for any method name not matched above; on the Dart side the call fails with
            // MissingPluginException.
            result.notImplemented();
        }
    }

    /**
     * Builds the failure reply used by the catch blocks and by login's argument check. The map is
     * made as JSON and passed through the same Gson as successful responses, so code takes the
     * same decoded form as in a server reply. org.json drops a key put with a null value, so when
     * getMessage returns null the map holds only code.
     */
    private Map<String, Object> getError(Throwable e) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", -1);
            jsonObject.put("msg", e.getMessage());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        return buildGson().fromJson(jsonObject.toString(), type);
    }

    /**
     * Every decode in this class goes through here, so changing what GsonTypeAdapter.buildGson
     * returns changes both success and error maps.
     */
    private static Gson buildGson() {
        return GsonTypeAdapter.buildGson();
    }
}
