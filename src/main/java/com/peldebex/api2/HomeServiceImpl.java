/*
 * Builds the requests for home and member management. Each method fills a map with an eventID and
 * identity values read from DeviceInfo, and some also serialize a JSONObject into a UTF-8 JSON
 * RequestBody. Each method then returns the Observable from one of the
 * ApiClient.getUserControlEndpoints() methods. Most maps carry MOBILE from getAppId, APP_ID, SID
 * from getSecretKey and CID from loadChannelId; userExitHome, setAdmin and adminExitHome leave
 * some of these out. No state is kept between calls, and DeviceInfo is read fresh each time, so a
 * changed home ID or key applies to the next request.
 */
package com.peldebex.api2;

import android.text.TextUtils;

import com.peldebex.device.DeviceInfo;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields. Each call builds its own map and JSONObject, so calls share nothing except the
 * values read from DeviceInfo.
 */
public class HomeServiceImpl extends CloudQueryApi {
    /**
     * Sends eventID "qry.home" through querySvcUserControl with only the identity params and no body.
     */
    @Override
    public Observable<String> queryHome() {
        Map<String, Object> params = new HashMap<>();
        params.put("eventID", "qry.home");
        params.put("MOBILE", DeviceInfo.getAppId());
        // APP_ID is the int version code turned into decimal text, e.g. version code 42 is sent as
        // "42".
        params.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        params.put("SID", DeviceInfo.getSecretKey());
        params.put("CID", DeviceInfo.loadChannelId());
        return ApiClient.getUserControlEndpoints().querySvcUserControl(params);
    }

    /**
     * Sends eventID "home_info.add_member". gender, height and birth_year go as JSON numbers.
     * Contrast modifyHomeUser, which sends them as JSON strings.
     */
    @Override
    public Observable<String> addHomeMember(String user_name, String sign, int gender, int height, int birth_year) {
        // The map holds only the event and identity values; the new member's details travel in the
        // JSON body.
        Map<String, Object> headers = new HashMap<>();
        headers.put("eventID", "home_info.add_member");
        headers.put("MOBILE", DeviceInfo.getAppId());
        headers.put("HOME_ID", DeviceInfo.getHomeId());
        headers.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        headers.put("SID", DeviceInfo.getSecretKey());
        headers.put("CID", DeviceInfo.loadChannelId());

        JSONObject jsonObject2 = new JSONObject();
        try {
            // mobile is always the empty string and age_range and sport_level are always 0,
            // whatever the arguments, so callers cannot set these three fields here.
            jsonObject2.put("mobile", "");
            jsonObject2.put("user_name", user_name);
            jsonObject2.put("sign", sign);
            jsonObject2.put("gender", gender);
            jsonObject2.put("age_range", 0);
            jsonObject2.put("height", height);
            jsonObject2.put("sport_level", 0);
            jsonObject2.put("birth_year", birth_year);
        } catch (JSONException e) {
            // A JSONException is only printed, and the request still goes out with whatever fields
            // were put before the failure.
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        // create(MediaType, String) encodes the text in the charset named by the media type, UTF-8
        // here, so non-ASCII names and signs arrive intact.
        RequestBody body = RequestBody.create(mediaType,
                jsonObject2.toString());
        // Goes through postUserControl, like the friend and modify calls; inviteUser and joinHome
        // use postUserInvite instead.
        return ApiClient.getUserControlEndpoints().postUserControl(headers, body);
    }

    /**
     * Sends eventID "user.invite". The body's mobile is the invitee's argument, while MOBILE in
     * the map is the caller's getAppId(). A null argument drops its key, because JSONObject.put
     * with a null value removes the mapping.
     */
    @Override
    public Observable<String> inviteUser(String user_name, String mobile) {
        Map<String, Object> headers = new HashMap<>();
        headers.put("eventID", "user.invite");
        headers.put("MOBILE", DeviceInfo.getAppId());
        headers.put("HOME_ID", DeviceInfo.getHomeId());
        headers.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        headers.put("SID", DeviceInfo.getSecretKey());
        headers.put("CID", DeviceInfo.loadChannelId());

        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("user_name", user_name);
            jsonObject2.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody body = RequestBody.create(mediaType,
                jsonObject2.toString());
        return ApiClient.getUserControlEndpoints().postUserInvite(headers, body);
    }

    /**
     * Sends eventID "reg_user.join" through postUserInvite. msg_id is always put, even when it is
     * empty.
     */
    @Override
    public Observable<String> joinHome(String msg_id, String new_admin) {
        Map<String, Object> headers = new HashMap<>();
        JSONObject jsonObject2 = new JSONObject();
        headers.put("eventID", "reg_user.join");
        headers.put("MOBILE", DeviceInfo.getAppId());
        headers.put("HOME_ID", DeviceInfo.getHomeId());
        headers.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        headers.put("SID", DeviceInfo.getSecretKey());
        headers.put("CID", DeviceInfo.loadChannelId());
        try {
            // TextUtils.isEmpty is true for both null and "", so either leaves new_admin out of
            // the body instead of sending an empty value.
            if (!TextUtils.isEmpty(new_admin)) {
                jsonObject2.put("new_admin", new_admin);
            }
            // An empty msg_id is stored, but a null one removes the key, so with both arguments
            // null the body is just {}.
            jsonObject2.put("msg_id", msg_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody body = RequestBody.create(mediaType,
                jsonObject2.toString());
        return ApiClient.getUserControlEndpoints().postUserInvite(headers, body);
    }

    @Override
    public Observable<String> deleteHomeUser(String user_id, String user_mobile) {
        // Sends no body. The target is named by USER_MOBILE and USER_ID in the map, next to the
        // caller's own MOBILE and HOME_ID, and goes through queryUserControl.
        Map<String, Object> headers = new HashMap<>();
        headers.put("eventID", "home_user.del");
        headers.put("MOBILE", DeviceInfo.getAppId());
        headers.put("HOME_ID", DeviceInfo.getHomeId());
        headers.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        headers.put("SID", DeviceInfo.getSecretKey());
        headers.put("CID", DeviceInfo.loadChannelId());
        headers.put("USER_MOBILE", user_mobile);
        headers.put("USER_ID", user_id);
        return ApiClient.getUserControlEndpoints().queryUserControl(headers);
    }

    @Override
    public Observable<String> modifyHomeIcon() {
        return null;
    }

    /**
     * Sends eventID "set.admin" through querySvcUserControl, with NEW_ADMIN as a param and no HOME_ID.
     */
    @Override
    public Observable<String> setAdmin(String new_admin) {
        Map<String, Object> headers = new HashMap<>();
        headers.put("eventID", "set.admin");
        headers.put("MOBILE", DeviceInfo.getAppId());
        headers.put("NEW_ADMIN", new_admin);
        headers.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        headers.put("SID", DeviceInfo.getSecretKey());
        headers.put("CID", DeviceInfo.loadChannelId());
        return ApiClient.getUserControlEndpoints().querySvcUserControl(headers);
    }

    /**
     * Sends eventID "home_admin.exit" through queryUserControl. It has the same params as setAdmin
     * apart from eventID and the API method.
     */
    @Override
    public Observable<String> adminExitHome(String new_admin) {
        Map<String, Object> headers = new HashMap<>();
        headers.put("eventID", "home_admin.exit");
        headers.put("MOBILE", DeviceInfo.getAppId());
        headers.put("NEW_ADMIN", new_admin);
        headers.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        headers.put("SID", DeviceInfo.getSecretKey());
        headers.put("CID", DeviceInfo.loadChannelId());
        return ApiClient.getUserControlEndpoints().queryUserControl(headers);
    }

    /**
     * Unlike the other methods, MOBILE here is the caller's argument, not getAppId(). The map
     * holds only eventID, MOBILE, SID and APP_ID, with no HOME_ID or CID.
     */
    @Override
    public Observable<String> userExitHome(String mobile) {

        Map<String, Object> headers = new HashMap<>();
        headers.put("eventID", "home_user.exit");
        headers.put("MOBILE", mobile);
        headers.put("SID", DeviceInfo.getSecretKey());
        headers.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        return ApiClient.getUserControlEndpoints().queryUserControl(headers);
    }

    /**
     * Sends eventID "add_friend.agree". The current home goes under SRC_HOME_ID, not HOME_ID, and
     * the body repeats the caller as src_mobile next to the destination home, destination mobile
     * and msg_id.
     */
    @Override
    public Observable<String> agreeAddFriend(String dest_home_id, String dest_mobile, String msg_id) {
        Map<String, Object> headers = new HashMap<>();
        JSONObject jsonObject2 = new JSONObject();
        headers.put("eventID", "add_friend.agree");
        headers.put("MOBILE", DeviceInfo.getAppId());
        headers.put("SRC_HOME_ID", DeviceInfo.getHomeId());
        headers.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        headers.put("SID", DeviceInfo.getSecretKey());
        headers.put("CID", DeviceInfo.loadChannelId());
        try {
            // type is the string "3" here and "2" in refuseAddFriend. It is sent as JSON text,
            // not a number.
            jsonObject2.put("type", "3");
            jsonObject2.put("src_mobile", DeviceInfo.getAppId());
            jsonObject2.put("dest_home_id", dest_home_id);
            jsonObject2.put("dest_mobile", dest_mobile);
            jsonObject2.put("msg_id", msg_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody body = RequestBody.create(mediaType,
                jsonObject2.toString());
        return ApiClient.getUserControlEndpoints().postUserControl(headers, body);
    }

    /**
     * Sends eventID "add_friend.refuse" and is otherwise built the same as agreeAddFriend,
     * except for type.
     */
    @Override
    public Observable<String> refuseAddFriend(String dest_home_id, String dest_mobile, String msg_id) {
        Map<String, Object> headers = new HashMap<>();
        JSONObject jsonObject2 = new JSONObject();
        headers.put("eventID", "add_friend.refuse");
        headers.put("MOBILE", DeviceInfo.getAppId());
        headers.put("SRC_HOME_ID", DeviceInfo.getHomeId());
        headers.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        headers.put("SID", DeviceInfo.getSecretKey());
        headers.put("CID", DeviceInfo.loadChannelId());
        try {
            jsonObject2.put("type", "2");
            jsonObject2.put("src_mobile", DeviceInfo.getAppId());
            jsonObject2.put("dest_home_id", dest_home_id);
            jsonObject2.put("dest_mobile", dest_mobile);
            jsonObject2.put("msg_id", msg_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody body = RequestBody.create(mediaType,
                jsonObject2.toString());
        return ApiClient.getUserControlEndpoints().postUserControl(headers, body);
    }

    /**
     * Sends eventID "home_info.modify". The home_name argument becomes the home_name field and
     * home_sign becomes home_sign.
     */
    @Override
    public Observable<String> modifyHomeInfo(String home_name, String home_sign) {
        Map<String, Object> headers = new HashMap<>();
        headers.put("eventID", "home_info.modify");
        headers.put("MOBILE", DeviceInfo.getAppId());
        headers.put("HOME_ID", DeviceInfo.getHomeId());
        headers.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        headers.put("SID", DeviceInfo.getSecretKey());
        headers.put("CID", DeviceInfo.loadChannelId());

        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("home_name", home_name);
            jsonObject2.put("home_sign", home_sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody body = RequestBody.create(mediaType,
                jsonObject2.toString());
        return ApiClient.getUserControlEndpoints().postUserControl(headers, body);
    }

    /**
     * list_data is put as one string, so JSON passed as text is quoted and escaped inside the
     * body, e.g. "[1]" becomes {"list_data":"[1]"}. It goes through requestSync and carries no
     * HOME_ID.
     */
    @Override
    public Observable<String> syncUserStatus(String list_data) {
        Map<String, Object> headers = new HashMap<>();
        headers.put("eventID", "sync.user.status");
        headers.put("MOBILE", DeviceInfo.getAppId());
        headers.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        headers.put("SID", DeviceInfo.getSecretKey());
        headers.put("CID", DeviceInfo.loadChannelId());

        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("list_data", list_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody body = RequestBody.create(mediaType,
                jsonObject2.toString());
        return ApiClient.getUserControlEndpoints().requestSync(headers, body);
    }

    /**
     * Sends eventID "home_user.modify". The USER_ID param comes from DeviceInfo.getUserId(),
     * while the body's user_id comes from the argument. The two can differ.
     */
    @Override
    public Observable<String> modifyHomeUser(String user_id, String mobile, String name, String sign, String gender, String height, String birth_year) {
        Map<String, Object> headers = new HashMap<>();
        headers.put("eventID", "home_user.modify");
        headers.put("MOBILE", DeviceInfo.getAppId());
        headers.put("HOME_ID", DeviceInfo.getHomeId());
        headers.put("APP_ID", String.valueOf(DeviceInfo.getAppVersionCode()));
        headers.put("SID", DeviceInfo.getSecretKey());
        headers.put("CID", DeviceInfo.loadChannelId());
        headers.put("USER_ID", DeviceInfo.getUserId());

        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("user_id", user_id);
            jsonObject2.put("mobile", mobile);
            // The body key is "name" here, while addHomeMember uses "user_name" for the same kind
            // of value.
            jsonObject2.put("name", name);
            jsonObject2.put("sign", sign);
            // gender, height and birth_year are strings here, so the body has "170" where
            // addHomeMember sends 170.
            jsonObject2.put("gender", gender);
            // age_range and sport_level stay the number 0, so the body mixes numeric and string
            // fields, e.g. "age_range":0 beside "height":"170".
            jsonObject2.put("age_range", 0);
            jsonObject2.put("height", height);
            jsonObject2.put("sport_level", 0);
            jsonObject2.put("birth_year", birth_year);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody body = RequestBody.create(mediaType,
                jsonObject2.toString());
        return ApiClient.getUserControlEndpoints().postUserControl(headers, body);
    }


}
