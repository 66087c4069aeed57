/*
 * Turns account actions into requests on the AccountApi endpoints, mixing caller arguments with
 * values read from DeviceInfo such as the app version code, secret key, channel id, home id and
 * user id. Most methods build a JSON body with org.json and send it as UTF-8 application/json,
 * passing each password through Md5Util.hashIfShort. The user_control calls also carry DeviceInfo
 * values as query parameters. Nothing is sent until the returned Observable is subscribed, but all
 * DeviceInfo reads happen when the method is called. clear resets the DeviceInfo and
 * ConnectionManager values that the other methods read.
 */
package com.peldebex.api2;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.peldebex.device.DeviceInfo;
import com.peldebex.protocol.ConnectionManager;

import com.peldebex.security.Md5Util;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 实现Repository接口，封装账户相关请求
 */
public class DefaultAccountRepository extends AccountRepository {

    @Override
    public Observable<String> getVerifyCode(String mobile) {
        // APP_ID carries the app version code as text, and SID and CID carry the stored secret key
        // and channel id.
        return ApiClient.getAccountApi().getVerifyCode(mobile, String.valueOf(DeviceInfo.getAppVersionCode()), DeviceInfo.getSecretKey(), DeviceInfo.loadChannelId());
    }

    @Override
    public Observable<String> sendVerificationCode(String mobile) {
        return ApiClient.getAccountApi().sendVerificationCode(mobile);
    }

    @Override
    public Observable<String> registerUser(String mobile, String password, String verCode) {
        JSONObject object = new JSONObject();
        try {
            object.put("app_id", DeviceInfo.getAppVersionCode());
            object.put("verf_code", verCode);
            // If a put throws, the exception is only printed and the body is sent with whatever
            // fields were added before it.
            object.put("password", Md5Util.hashIfShort(password));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), object.toString());
        // The mobile number travels as the MOBILE query parameter, while the JSON body holds the
        // rest.
        return ApiClient.getAccountApi().registerUser(mobile, body);
    }

    @Override
    public Observable<String> queryHomeUser() {
        Map<String, String> params = new HashMap<>();
        params.put("eventID", "home_user.query");
        params.put("MOBILE", DeviceInfo.getAppId());
        // USER_MOBILE is always sent empty. MOBILE is filled from DeviceInfo.getAppId() rather
        // than from a caller argument.
        params.put("USER_MOBILE", "");//用户手机号码
        //用户ID
        params.put("USER_ID", DeviceInfo.getUserId());
        params.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        params.put("SID", DeviceInfo.getSecretKey());
        params.put("CID", DeviceInfo.loadChannelId());

        return ApiClient.getAccountApi().queryUserControl(params);
    }

    @Override
    public Observable<String> modifyHomeUser(Map<String, Object> userParams) {
        Map<String, String> params = new HashMap<>();
        params.put("eventID", "home_user.modify");
        params.put("MOBILE", DeviceInfo.getAppId());
        params.put("HOME_ID", DeviceInfo.getHomeId());
        params.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        params.put("SID", DeviceInfo.getSecretKey());
        params.put("CID", DeviceInfo.loadChannelId());
        params.put("USER_ID", DeviceInfo.getUserId());

        JSONObject object = new JSONObject();
        // A null or empty map yields the body {}. For each entry, Android's JSONObject.put drops
        // the key when the value is null.
        if(userParams != null && !userParams.isEmpty()) {
            try {
                for (String key :userParams.keySet()) {
                    object.put(key, userParams.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), object.toString());
        return ApiClient.getAccountApi().postUserControl(params, body);
    }

    @Override
    public Observable<String> resetPassword(String mobile, String verifyCode,  String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("eventID", "user_pwd.reset");
        params.put("MOBILE", mobile);
        // HOME_ID is left out when no home id is stored, as after clear, because Retrofit rejects
        // null values in a query map.
        if (DeviceInfo.getHomeId() != null) {
            params.put("HOME_ID", DeviceInfo.getHomeId());
        }
        params.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        params.put("CID", DeviceInfo.loadChannelId());

        JSONObject object = new JSONObject();
        try {
            object.put("mobile", mobile);
            object.put("verify_code", verifyCode);
            object.put("new_pwd", Md5Util.hashIfShort(newPassword));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), object.toString());
        return ApiClient.getAccountApi().postUserControl(params, body);
    }

    @Override
    public Observable<String> modifyPassword(String mobile, String oldPassword, String newPassword){
        Map<String, String> params = new HashMap<>();
        params.put("eventID", "user_pwd.mod");
        params.put("MOBILE", mobile);

        if (DeviceInfo.getHomeId() != null) {
            params.put("HOME_ID", DeviceInfo.getHomeId());
        }else {
            // Here a missing home id is sent as an empty HOME_ID rather than omitted, unlike in
            // resetPassword.
            params.put("HOME_ID", "");
        }
        params.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        params.put("CID", DeviceInfo.loadChannelId());
        params.put("SID", DeviceInfo.getSecretKey());

        JSONObject object = new JSONObject();
        try {
            object.put("mobile", mobile);
            object.put("old_pwd",Md5Util.hashIfShort(oldPassword) );
            object.put("new_pwd", Md5Util.hashIfShort(newPassword) );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), object.toString());
        return ApiClient.getAccountApi().postUserControl(params, body);
    }

    @Override
    public Observable<String> uploadFace(Bitmap bitmap){
        Map<String, String> params = new HashMap<>();
        params.put("MOBILE", DeviceInfo.getAppId());
        params.put("HOME_ID", DeviceInfo.getHomeId());
        params.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        params.put("SID", DeviceInfo.getSecretKey());
        params.put("CID", DeviceInfo.loadChannelId());
        params.put("USER_ID", DeviceInfo.getUserId());

        // The image is compressed as JPEG at quality 80 and held in memory as one byte array
        // before upload. The bitmap must not be null.
        ByteArrayOutputStream bao = compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, 80);


        MultipartBody.Part file = MultipartBody.Part.createFormData("uploadedimg", "faceicon.jpg", RequestBody.create(MediaType.parse("image/jpeg"), bao.toByteArray()));

        // The explicit Content-Disposition header repeats the field name uploadedimg and the file
        // name faceicon.jpg used in the form part.
        return ApiClient.getAccountApi().uploadFaceImage("form-data; name=\"uploadedimg\"; filename=\"faceicon.jpg\"", params, file);
    }

    private ByteArrayOutputStream compressBitmap(Bitmap originBitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        originBitmap.compress(format, quality, bao);
        return bao;
    }

    @Override
    public Observable<ResponseBody> fetchImage(String path, String unused) {
        // The second argument is ignored. Retrofit URL-encodes a @Path value by default, so a path
        // containing / reaches img_upload with %2F in its place.
        return ApiClient.getAccountApi().fetchImage(path);
    }

    @Override
    public void clear() {
        // Each value goes back to what it is before any login.
        DeviceInfo.setAppId(null);
        DeviceInfo.setSecretKey(null);
        DeviceInfo.setHomeId(null);
        // Session and user ids become empty strings, while app id, secret key and home id become
        // null. resetPassword, modifyPassword and sendVerfCode test for that null home id.
        DeviceInfo.setSessionId("");
        DeviceInfo.setUserId("");
        ConnectionManager.getInstance().setUsername("");
        ConnectionManager.getInstance().setPassword("");
    }
    @Override
    public Observable<String> sendVerfCode(String email, String mobile){
        // One date string feeds the Date header, the haha header hash and the body signature, so
        // all three are built from identical text.
        String date = new Date().toString();


        JSONObject object = new JSONObject();
        try {
            if(!TextUtils.isEmpty(email)) {
                object.put("email", email);
            } else {
                // An empty email becomes "". When mobile is also empty, the signed text then holds
                // an empty field instead of the word null, which StringBuffer.append writes for a
                // null string.
                email = "";
            }
            if(!TextUtils.isEmpty(mobile)) {
                object.put("mobile", mobile);
            } else {
                // 没有手机号码时以邮箱参与签名
                mobile = email;
            }
            String model = DeviceInfo.buildDeviceTag();
            String channelId = DeviceInfo.loadChannelId();
            StringBuffer sb = new StringBuffer();
            sb.append(date).append("|").append(mobile).append("|").append(model).append("|").append(channelId);
            object.put("model", model);
            object.put("channel_id", channelId);
            object.put("sign", hashSha256(sb.toString()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        try {
            params.put("Date", date);
            params.put("haha", hashSha256(date));
            params.put("appId", String.valueOf(DeviceInfo.getAppVersionCode()));
            // Session and home id are added only when set, because Retrofit rejects null values in
            // a header map.
            if(DeviceInfo.getSessionId() != null)
                params.put("session", DeviceInfo.getSessionId());
            if(DeviceInfo.getHomeId() != null)
                params.put("homeid", DeviceInfo.getHomeId());
            // Any exception while reading these values is printed, and the request goes out with
            // the headers added so far.
            params.put("name",DeviceInfo.getProcessName(DeviceInfo.getAppContext()));
        } catch ( Exception e) {
            e.printStackTrace();
        }

        // The map is passed as @HeaderMap, so its entries become HTTP headers next to the fixed
        // Accept and User-Agent headers.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), object.toString());
        return ApiClient.getAccountApi().sendVerfCode(params,body);
    }

    /**
     * Hashes the platform-default-charset bytes of str with SHA-256 and returns 64 lowercase hex
     * characters, or null if SHA-256 is unavailable.
     */
    public static String hashSha256(final String str) {
        byte[] input = str.getBytes();
        MessageDigest mDigest = null;
        try {
            mDigest = MessageDigest.getInstance("SHA-256");
            mDigest.update(input);
            return toHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String toHex(final byte[] bytes) {
        String hs = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a signed byte into 0..255 before formatting. Byte -1 gives
            // ff, and byte 10 gives a, which the next check pads to 0a, so every byte yields two
            // characters.
            String stmp = Integer.toHexString(bytes[i] & 0xFF);
            if (stmp.length() == 1) {
                hs += "0" + stmp;
            } else {
                hs += stmp;
            }
        }
        return hs;
    }

    @Override
    public   Observable<String> queryMobile(String email){
        JSONObject object = new JSONObject();
        try {
                // A null email leaves the key out, giving the body {}.
                object.put("email", email);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), object.toString());
        return ApiClient.getAccountApi().queryMobile(body);
    }
    @Override
    public Observable<String> findPassword(String email, String mobile, String verCode, String password) {
        JSONObject object = new JSONObject();
        try {
            // Email and mobile are each sent only when non-empty, while verf_code and the hashed
            // password are always put.
            if(!TextUtils.isEmpty(email)) {
                object.put("email", email);
            }if(!TextUtils.isEmpty(mobile)) {
                object.put("mobile",mobile );
            }
            object.put("verf_code", verCode);
            object.put("password", Md5Util.hashIfShort(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), object.toString());
        return ApiClient.getAccountApi().findPassword(body);
    }

    /**
     * 用户注册
     *
     * @param userName 用户名
     * @param mobile 手机号码
     * @param password 密码
     * @param verCode  验证码
     */
    @Override
    public Observable<String> registerWithUserName(String userName, String mobile, String password, String verCode) {
        JSONObject object = new JSONObject();
        try {
            object.put("app_id", DeviceInfo.getAppVersionCode());
            object.put("verf_code", verCode);
            object.put("password", Md5Util.hashIfShort(password));
            object.put("user_name", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), object.toString());
        // Uses the same user.reg endpoint as registerUser, with the mobile as a query parameter
        // and user_name added to the body.
        return ApiClient.getAccountApi().registerUser(mobile, body);
    }
    /**
     * 用户注册
     *
     * @param email 用户邮箱
     * @param mobile 手机号码
     * @param password 密码
     * @param verCode  验证码
     * @param appId 应用ID
     */
    @Override
    public  Observable<String> registerWithAppId(String email, String mobile, String password, String verCode, int appId){
        JSONObject object = new JSONObject();
        try {
            if(!TextUtils.isEmpty(email)) {
                object.put("email",email);
            }
            if(!TextUtils.isEmpty(mobile)) {
                object.put("mobile",mobile);
            }
            object.put("verf_code", verCode);
            object.put("password", Md5Util.hashIfShort(password));
            // Unlike registerUser, app_id is the caller's appId, and the body goes to
            // app/account/reg with no query parameters.
            object.put("app_id", appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), object.toString());
        return ApiClient.getAccountApi().registerAccount(body);
    }

    /**
     *
     * 用户信息更新
     *  */
    @Override
    public Observable<String> updateUserControl(String eventId, Map<String, Object> userParams){
        Map<String, String> params = new HashMap<>();
        JSONObject object = new JSONObject();
        if(userParams != null && !userParams.isEmpty()) {
            try {
                for (String key :userParams.keySet()) {
                    object.put(key, userParams.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The caller picks eventID. Unlike modifyHomeUser, this sends no USER_ID and posts through
        // postUserControlUpdate to the same user_control.php endpoint.
        params.put("eventID", eventId);
        params.put("MOBILE", DeviceInfo.getAppId());
        params.put("HOME_ID", DeviceInfo.getHomeId());
        params.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        params.put("CID",DeviceInfo.loadChannelId());
        params.put("SID",DeviceInfo.getSecretKey());

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), object.toString());
        return ApiClient.getAccountApi().postUserControlUpdate(params,body);
    }
}
