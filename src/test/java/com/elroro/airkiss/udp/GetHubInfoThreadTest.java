/*
 * Runs GetHubInfoThread on the harness's activity and checks what its listener reports: the hub's
 * chip id and product code when requests are sent, and a timeout when none are. ask waits on a
 * latch for the single report, then checks that the thread has ended.
 */
package com.elroro.airkiss.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvatro.hfqhw.AppHarness;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GetHubInfoThreadTest extends AppHarness {
    @Test
    public void hubAnswersWithItsChipIdAndProductCodeAndSilenceTimesOut() throws Exception {
        // The expected string is the chip id and the product code joined by one space; the product
        // code matches the 23 given to the thread.
        assertEquals("7f0000012329 23", ask(5));
        // no request is sent, so no hub answers
        assertEquals("timeout", ask(0));
    }

    /** Searches with that many requests; returns the one report, once the thread has ended. */
    private String ask(int retries) throws Exception {
        String[] got = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        GetHubInfoThread thread = new GetHubInfoThread(activity, 23, retries);
        thread.setRetriveListener(new GetHubInfoThread.RetriveListener() {
            @Override
            public void onSuccess(String chipId, String productCode) {
                got[0] = chipId + " " + productCode;
                done.countDown();
            }

            @Override
            public void onFailed(int ret, String msg) {
                got[0] = "failed " + ret;
                done.countDown();
            }

            @Override
            public void onTimeout() {
                got[0] = "timeout";
                done.countDown();
            }
        });
        thread.start();
        // The latch fails the test if no callback arrives within 10 s. The join then confirms that
        // the thread stops after reporting.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        thread.join(2000);
        assertFalse(thread.isAlive());
        return got[0];
    }
}
