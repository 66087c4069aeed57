/*
 * After the harness login, drives three of the app's API calls against the local echoing server.
 * It checks that the upgrade check reaches the CDN URL with GET, and that the avatar upload
 * carries its event id, mobile, token and a positive image size. It also checks that an image
 * download returns, base64-encoded, the server's echo of the download request.
 */
package com.peldebex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.fenvatro.hfqhw.AppHarness;
import com.google.gson.reflect.TypeToken;
import com.peldebex.common.config.AppConfig;
import com.smarthome.common.GsonTypeAdapter;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

public class SdkCallsJobTest extends AppHarness {

    @Test
    public void cdnUpgradeAvatarUploadAndImageDownload() {
        logIn();
        // blockingFirst waits on this thread for the first JSON string. The path begins with a
        // slash because the CDN base URL that AppHarness sets ends with one.
        Map<?, ?> cdn = echo(map(HomeManagerAPI.checkUpgrade("upgrade.json").blockingFirst()));
        assertEquals("/upgrade.json", cdn.get("path"));
        assertEquals("GET", cdn.get("method"));

        Bitmap face = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.BLUE);
        Object avatar = await(callback -> UserManagerApi.modifyUserAvatar(face, callback));
        assertEquals("/upload_face_image.php", echo(avatar).get("path"));
        assertEquals("face_image.upload", sent(avatar, "eventID"));
        assertEquals(AppConfig.getMobile(), sent(avatar, "MOBILE"));
        assertEquals(AppConfig.getToken(), sent(avatar, "SID"));
        assertTrue((int) sent(avatar, "uploadedimg") > 0);

        Map<?, ?> image = (Map<?, ?>) await(callback -> UserManagerApi.getImageByPath("face1.jpg", null, "1", callback));
        // The "data" field holds, base64-encoded, the body the server sent for the image path,
        // which is itself an echo.
        Map<?, ?> served = map(new String(Base64.decode((String) image.get("data"), Base64.DEFAULT)));
        assertEquals("/img_upload/face1.jpg", echo(served).get("path"));
    }

    private static Map<String, Object> map(String json) {
        return GsonTypeAdapter.buildGson().fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    private interface Call {
        void start(UserManagerApi.UserCallback callback);
    }

    /**
     * Starts the call with a callback that stores either the reply, converted to a map, or the
     * error. waitFor runs the main looper, so callbacks posted there can arrive. The test fails if
     * nothing comes within 10 seconds.
     */
    private Object await(Call call) {
        Object[] result = {null};
        call.start(new UserManagerApi.UserCallback() {
            @Override
            public void onResult(JSONObject json) {
                result[0] = map(json.toString());
            }

            @Override
            public void onError(Throwable error) {
                result[0] = error;
            }
        });
        assertTrue(waitFor(() -> result[0] != null, 10000));
        return result[0];
    }
}
