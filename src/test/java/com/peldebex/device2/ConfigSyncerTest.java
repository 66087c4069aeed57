/*
 * Reaches ConfigSyncer's private configObserver through reflection and feeds it configuration
 * replies directly. It checks that DeviceInfo's five host values stay unchanged for a reply with
 * ret 1 or with missing services, and are all replaced by a complete reply. The original values
 * are restored afterwards.
 */
package com.peldebex.device2;

import static org.junit.Assert.assertEquals;

import com.peldebex.device.DeviceInfo;

import io.reactivex.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigSyncerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void storesEachServiceHostOnlyFromAGoodReply() throws Exception {
        List<Object> saved = hosts();
        Field field = ConfigSyncer.class.getDeclaredField("configObserver");
        field.setAccessible(true);
        Observer<String> observer = (Observer<String>) field.get(ConfigSyncer.getInstance());
        try {
            set(Arrays.asList("api", "app", "res", "conn", 1));
            // A reply with ret 1, and one with ret 0 that holds only conn_svc, must both leave all
            // five values as they were.
            observer.onNext("{\"ret\":1,\"api_svc\":{\"host\":\"127.0.0.2:1\"},\"conn_svc\":{\"host\":\"127.0.0.5\",\"port\":4}}");
            observer.onNext("{\"ret\":0,\"conn_svc\":{\"host\":\"127.0.0.5\",\"port\":4}}");
            assertEquals(Arrays.asList("api", "app", "res", "conn", 1), hosts());
            observer.onNext("{\"ret\":0,\"api_svc\":{\"host\":\"127.0.0.2:1\"},\"app_svc\":{\"host\":\"127.0.0.3:2\"},"
                    + "\"res_svc\":{\"host\":\"127.0.0.4:3\"},\"conn_svc\":{\"host\":\"127.0.0.5\",\"port\":4}}");
            assertEquals(Arrays.asList("https://127.0.0.2:1", "https://127.0.0.3:2", "https://127.0.0.4:3", "127.0.0.5", 4), hosts());
        } finally {
            set(saved);
        }
    }

    private static List<Object> hosts() {
        // The order is token, SDK version, package name, host and SDK level, which is the order
        // set takes them in.
        return Arrays.asList(DeviceInfo.getToken(), DeviceInfo.getSdkVersion(), DeviceInfo.getPackageName(),
                DeviceInfo.getHost(), DeviceInfo.getSdkLevel());
    }

    private static void set(List<Object> hosts) {
        DeviceInfo.setToken((String) hosts.get(0));
        DeviceInfo.setSdkVersion((String) hosts.get(1));
        DeviceInfo.setPackageName((String) hosts.get(2));
        DeviceInfo.setHost((String) hosts.get(3));
        DeviceInfo.setSdkLevel((Integer) hosts.get(4));
    }
}
