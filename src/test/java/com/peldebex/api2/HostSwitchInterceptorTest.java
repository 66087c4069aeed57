/*
 * Checks that HostSwitchInterceptor picks a request's scheme, host and port from its urlname
 * header and removes that header. The interceptor is chained ahead of a second interceptor that
 * records the rewritten request and answers 200 without using the network. The CDN and host-device
 * bases come from system properties and the others from DeviceInfo. All of them are process-wide,
 * so the test sets each one and restores the saved values afterwards.
 */
package com.peldebex.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peldebex.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class HostSwitchInterceptorTest {

    @Test
    public void routesByTheUrlnameHeaderAndDropsIt() throws Exception {
        String[] saved = {System.getProperty("peldebex.cdn.url"), System.getProperty("peldebex.hostdevice.url"),
                DeviceInfo.getApiUrl(), DeviceInfo.getAppUrl(), DeviceInfo.getResUrl()};
        List<Request> sent = new ArrayList<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HostSwitchInterceptor())
                .addInterceptor(chain -> {
                    sent.add(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                            .message("OK").body(ResponseBody.create(null, "")).build();
                }).build();
        try {
            // The CDN base ends in a slash and the host-device base does not. Both must yield the
            // same path, so the assertion requires the join to produce no doubled slash.
            System.setProperty("peldebex.cdn.url", "http://127.0.0.5:1005/");
            System.setProperty("peldebex.hostdevice.url", "http://127.0.0.6:1006");
            DeviceInfo.setApiUrl("https://127.0.0.2:1002");
            DeviceInfo.setAppUrl("https://127.0.0.3:1003");
            DeviceInfo.setResUrl("https://127.0.0.4:1004");
            // Each row pairs a header value with the base it must select. Both CDN names share the
            // CDN base, and an unknown name or a missing header falls back to the API URL.
            String[][] routes = {
                    {"cdnEraZhiLian", "http://127.0.0.5:1005"}, {"CDN_HOST", "http://127.0.0.5:1005"},
                    {"ConfigHostDevice", "http://127.0.0.6:1006"}, {"APP_Res_HOST", "https://127.0.0.4:1004"},
                    {"APP_HOST", "https://127.0.0.3:1003"}, {"Other", "https://127.0.0.2:1002"}, {null, "https://127.0.0.2:1002"}};
            for (String[] route : routes) {
                Request.Builder request = new Request.Builder().url("http://127.0.0.1:9/a/b.php?x=1");
                if (route[0] != null) {
                    request.header("urlname", route[0]);
                }
                client.newCall(request.build()).execute().close();
                Request out = sent.get(sent.size() - 1);
                // The header value is the assertion message, so a failure names the route that
                // broke.
                assertEquals(route[0], route[1] + "/a/b.php?x=1", out.url().toString());
                assertNull(out.header("urlname"));
            }
        } finally {
            restore("peldebex.cdn.url", saved[0]);
            restore("peldebex.hostdevice.url", saved[1]);
            DeviceInfo.setApiUrl(saved[2]);
            DeviceInfo.setAppUrl(saved[3]);
            DeviceInfo.setResUrl(saved[4]);
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
