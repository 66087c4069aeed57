package com.smarthome.erazlsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.fenvatro.hfqhw.AppHarness;
import com.peldebex.common.config.AppConfig;
import com.peldebex.device.DeviceInfo;

import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * There is no login before each test; only pushSessionReportsStateAndPushedDeviceData logs in.
 */
public class ErazlsdkChannelTest extends AppHarness {

    @Test
    public void initFetchesServiceConfigAndStoresHosts() {
        // Clearing the stored URL, host and port first means the checks below can only pass if
        // this init call set them, not an earlier test.
        DeviceInfo.setApiUrl("");
        DeviceInfo.setHost(null);
        DeviceInfo.setPort(0);
        int before = cloud.received().size();
        assertEquals(true, call("erazlsdk", "init", args("baseUrl", "http://127.0.0.1:" + cloud.httpPort(), "appId", 1001)));
        // Polls for up to 10000 ms for a non-zero port, so the following checks do not depend on
        // the hosts being stored by the time init replies.
        assertTrue(waitFor(() -> DeviceInfo.getPort() != 0, 10000));
        assertEquals("https://127.0.0.1:" + cloud.httpsPort(), DeviceInfo.getApiUrl());
        assertEquals("127.0.0.1", DeviceInfo.getHost());
        assertEquals(cloud.tcpPort(), DeviceInfo.getPort());
        assertEquals(1001, AppConfig.getAppId());
        // Takes the first /server_query.php request made after the mark; orElseThrow fails the
        // test if init sent none.
        Map<String, Object> query = cloud.received().subList(before, cloud.received().size()).stream()
                .filter(r -> "/server_query.php".equals(r.get("path"))).findFirst().orElseThrow(AssertionError::new);
        assertEquals("qry.svc_addr", ((Map<?, ?>) query.get("query")).get("eventID"));
    }

    @Test
    public void pushSessionReportsStateAndPushedDeviceData() {
        logIn();
        // Clears earlier Dart-bound calls under the list's own lock, so only calls caused by this
        // callback registration can match below.
        synchronized (toDart) {
            toDart.clear();
        }
        assertEquals(true, call("erazlsdk", "callback", null));
        // Waits for the onStateChange call selected by 2, then reads the one selected by 1: the
        // first carries a msg text, the second the session data with the logged-in account and the
        // current home id.
        assertTrue(waitFor(() -> dartCall("erazlsdk", "onStateChange", 2) != null, 10000));
        assertEquals("连接成功", dartCall("erazlsdk", "onStateChange", 1).get("msg"));
        Map<?, ?> session = (Map<?, ?>) dartCall("erazlsdk", "onStateChange", 2).get("data");
        assertEquals("13800000000", session.get("userName"));
        assertEquals(AppConfig.getHomeId(), session.get("homeId"));

        // A command sent through the device channel must come back to Dart as an onRecvData push
        // that repeats the path, the dev_id and the send_cmd map.
        Object reply = call("DeviceManagerPlugin", "appSendCmd", args("devId", "dev-42", "data", args("on", 1)));
        assertEquals("/app/sendcmd", echo(reply).get("path"));
        assertTrue(waitFor(() -> dartCall("erazlsdk", "onRecvData", null) != null, 10000));
        Map<?, ?> report = dartCall("erazlsdk", "onRecvData", null);
        assertEquals("/app/sendcmd", report.get("path"));
        assertEquals("dev-42", report.get("dev_id"));
        assertEquals(args("on", 1), report.get("send_cmd"));
    }

    @Test
    public void wifiListAndCurrentSsid() {
        // GPS, permission and Wi-Fi are all on, and one scan result has an empty SSID, which the
        // list leaves out while keeping the others in scan order.
        phone(true, true, true, "HomeNet", "", "Guest");
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is set in quotes, in the form Android reports it; getCurrentWifiSSID must
        // return it without them.
        shadowOf(info).setSSID("\"HomeNet\"");
        shadowOf(wifi()).setConnectionInfo(info);
        Map<?, ?> list = (Map<?, ?>) call("erazlsdk", "qryWifiList", null);
        assertEquals(0, list.get("code"));
        assertEquals(Arrays.asList("HomeNet", "Guest"), list.get("data"));
        assertEquals("HomeNet", call("erazlsdk", "getCurrentWifiSSID", null));
    }

    @Test
    public void opensScreensAndRepliesNull() {
        // Each getNextStartedActivity call consumes one recorded intent, so the checks must follow
        // the order of the calls.
        ShadowActivity shadow = shadowOf(activity);
        assertNull(call("erazlsdk", "openSettingsURL", null));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadow.getNextStartedActivity().getAction());
        assertNull(call("erazlsdk", "openURL", args("url", "tel:10086")));
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // A map with link instead of url, and openAppStoreURL, still reply null but start nothing,
        // which the null at the end confirms for both calls.
        assertNull(call("erazlsdk", "openURL", args("link", "tel:10086")));
        assertNull(call("erazlsdk", "openAppStoreURL", null));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void initRefusesMissingArgumentsAndNonNumberAppId() {
        String baseUrl = "http://127.0.0.1:" + cloud.httpPort();
        // Init replies false when baseUrl or appId is missing, and also when appId is 1001.0 or a
        // string, so the number 1001 is accepted only as an integer.
        assertEquals(false, call("erazlsdk", "init", args("baseUrl", baseUrl)));
        assertEquals(false, call("erazlsdk", "init", args("appId", 1001)));
        assertEquals(false, call("erazlsdk", "init", args("baseUrl", baseUrl, "appId", 1001.0)));
        assertEquals(false, call("erazlsdk", "init", args("baseUrl", baseUrl, "appId", "app")));
    }

    @Test
    public void wifiListNeedsGpsPermissionWifiAndNetworks() {
        ShadowActivity shadow = shadowOf(activity);
        // With GPS off the scan fails with code -1, the location settings screen is started for a
        // result, a toast is shown, and the current SSID is null.
        phone(false, true, true);
        assertEquals(-1, ((Map<?, ?>) call("erazlsdk", "qryWifiList", null)).get("code"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadow.getNextStartedActivityForResult().intent.getAction());
        assertEquals("扫描Wi-Fi信息,需要开启GPS", ShadowToast.getTextOfLatestToast());
        assertNull(call("erazlsdk", "getCurrentWifiSSID", null));

        // With GPS on but location permission denied, the scan fails with -1 and requests coarse
        // location only.
        phone(true, false, true);
        assertEquals(-1, ((Map<?, ?>) call("erazlsdk", "qryWifiList", null)).get("code"));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadow.getLastRequestedPermission().requestedPermissions);
        assertNull(call("erazlsdk", "getCurrentWifiSSID", null));

        // With Wi-Fi off the scan answers code 3 at once.
        phone(true, true, false);
        assertEquals(3, ((Map<?, ?>) call("erazlsdk", "qryWifiList", null)).get("code"));

        // With everything on but no scan results the call stays open: at 14900 ms there is still
        // no reply, and after 100 ms more, 15000 in all, it answers code 2.
        phone(true, true, true);
        Object[] reply = pending("qryWifiList");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14900));
        assertEquals(NO_REPLY, reply[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, ((Map<?, ?>) reply[0]).get("code"));

        // Turning Wi-Fi off while a scan is waiting makes the reply after 15 seconds code 3
        // instead of 2.
        reply = pending("qryWifiList");
        wifi().setWifiEnabled(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(3, ((Map<?, ?>) reply[0]).get("code"));
    }

    @Test
    public void openUrlPrefersAndroidUrlAndViewsOnlyTel() {
        // AndroidUrl wins over url, and unlike the tel: link in opensScreensAndRepliesNull the
        // started intent has no action, only the https data.
        assertNull(call("erazlsdk", "openURL", args("AndroidUrl", "https://shop.example/app", "url", "tel:10086")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://shop.example/app", intent.getDataString());
        assertNull(intent.getAction());
    }

    private WifiManager wifi() {
        return (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * gps sets both the location switch and the GPS provider, both location permissions are
     * granted or denied together, and with no ssids the scan results are an empty list.
     */
    private void phone(boolean gps, boolean permission, boolean wifiOn, String... ssids) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(gps);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (permission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perms);
        }
        wifi().setWifiEnabled(wifiOn);
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            results.add(r);
        }
        shadowOf(wifi()).setScanResults(results);
    }

    /** Dart calls an "erazlsdk" method; the reply lands in the returned holder whenever it comes. */
    private Object[] pending(String method) {
        // The holder starts as NO_REPLY, so a test can tell a call that has not answered yet from
        // one that succeeded with null.
        Object[] reply = {NO_REPLY};
        engine.call("erazlsdk", method, null, new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                reply[0] = value;
            }

            @Override
            public void error(String code, String message, Object details) {
                // Errors become a string holding the code, so a failed call can be told apart from
                // a success when compared with assertEquals.
                reply[0] = "<error " + code + ">";
            }

            @Override
            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        // idle() runs only main-looper work that is already due, so a delayed timeout stays
        // pending until a test moves the clock with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }
}
