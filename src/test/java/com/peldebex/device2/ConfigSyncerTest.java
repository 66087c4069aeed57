/*
 * Drives ConfigSyncer's private configObserver directly through reflection, feeding it replies and
 * errors as the config request would. The first test expects the hosts to stay unchanged after a
 * ret 1 reply and after a ret 0 reply that holds only conn_svc. It then expects all of them to be
 * set from a full reply. The second test checks that a failed request is retried only after
 * main-looper time has passed.
 */
package com.peldebex.device2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvatro.hfqhw.AppHarness;
import com.peldebex.device.DeviceInfo;

import io.reactivex.Observer;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class ConfigSyncerTest extends AppHarness {

    @Test
    public void storesEachServiceHostOnlyFromAGoodReply() throws Exception {
        List<Object> saved = hosts();
        Observer<String> observer = observer();
        try {
            set(Arrays.asList("api", "app", "res", "conn", 1));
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

    @Test
    public void asksAgainOnlyAfterAPauseWhenTheRequestFails() throws Exception {
        int before = requestsTo("/server_query.php");
        observer().onError(new IOException("server unreachable"));
        // Half a second of looper and real time, with a condition that never holds; no new request
        // may go out in that time.
        waitFor(() -> false, 500);
        assertEquals(before, requestsTo("/server_query.php"));
        // Advancing the looper clock by five seconds releases the delayed retry, which must then
        // reach the server exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(waitFor(() -> requestsTo("/server_query.php") == before + 1, 10000));
    }

    @SuppressWarnings("unchecked")
    private static Observer<String> observer() throws Exception {
        // The field is private; reflection reaches the observer of the instance the singleton
        // already uses.
        Field field = ConfigSyncer.class.getDeclaredField("configObserver");
        field.setAccessible(true);
        return (Observer<String>) field.get(ConfigSyncer.getInstance());
    }

    private static List<Object> hosts() {
        return Arrays.asList(DeviceInfo.getApiUrl(), DeviceInfo.getAppUrl(), DeviceInfo.getResUrl(),
                DeviceInfo.getHost(), DeviceInfo.getPort());
    }

    private static void set(List<Object> hosts) {
        DeviceInfo.setApiUrl((String) hosts.get(0));
        DeviceInfo.setAppUrl((String) hosts.get(1));
        DeviceInfo.setResUrl((String) hosts.get(2));
        DeviceInfo.setHost((String) hosts.get(3));
        DeviceInfo.setPort((Integer) hosts.get(4));
    }
}
