/*
 * Runs the device manager's broadband search against a UDP responder bound by the test and counts
 * how many queries reach it. The search helper points the peldebex.broadcast property at the
 * responder's host and starts a daemon thread that answers each query with a scripted JSON reply.
 * Each reply is framed by Packet.encode and echoes the query's sequence number, and the query
 * count is kept in a shared AtomicInteger. The tests check that ret 110 replies are passed over,
 * that any other ret ends the search with no further queries, and that a silent or always-110
 * responder yields the timeout map.
 */
package com.peldebex.discovery;

import static org.junit.Assert.assertEquals;

import com.fenvatro.hfqhw.AppHarness;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Searches go to 127.0.0.2 (the peldebex.broadcast setting), where the test answers on UDP 9001
 * while the harness's stand-in keeps 127.0.0.1:9001.
 */
public class DeviceSearcherTest extends AppHarness {
    private static final String OTHER_HUB = "127.0.0.2";
    /**
     * Expected reply when the search runs out of time: code -1 with the searcher's timeout
     * message.
     */
    private static final Map<String, Object> TIMED_OUT = Map.of("code", -1, "msg", "设备配网超时");

    /**
     * configBroadbandMode against 127.0.0.2, answered by the given replies in turn (the last one
     * repeats; null: nothing answers); the test's hub keeps listening lingerMs after the reply.
     */
    private Object search(int timeout, long lingerMs, AtomicInteger queries, String... replies) throws Exception {
        String old = System.getProperty("peldebex.broadcast");
        System.setProperty("peldebex.broadcast", OTHER_HUB);
        // With replies null no socket is bound and the thread is never started, so every query
        // goes unanswered.
        DatagramSocket hub = replies == null ? null
                : new DatagramSocket(new InetSocketAddress(InetAddress.getByName(OTHER_HUB), 9001));
        Thread t = new Thread(() -> answer(hub, queries, replies));
        try {
            if (hub != null) {
                t.setDaemon(true);
                t.start();
            }
            Object reply = call("DeviceManagerPlugin", "configBroadbandMode", args("devType", "3", "timeout", timeout));
            // Keeps the responder up after the reply so late queries would still be counted, which
            // the ret 7 case needs in order to show that the search stopped.
            Thread.sleep(lingerMs);
            return reply;
        } finally {
            System.setProperty("peldebex.broadcast", old);
            if (hub != null) {
                // the port is free again only once the thread blocked in receive has left it
                hub.close();
                t.join();
            }
        }
    }

    private static void answer(DatagramSocket hub, AtomicInteger queries, String[] replies) {
        byte[] buf = new byte[2048];
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                hub.receive(p);
                int n = queries.getAndIncrement();
                // n 0 takes the first reply and any n past the end takes the last, so a single
                // reply answers every query.
                String reply = replies[Math.min(n, replies.length - 1)];
                // The query's sequence number sits big-endian in bytes 3 to 6, e.g. bytes 00 00 01
                // 02 give 258, and the same value goes back in the reply header.
                int seq = ((buf[3] & 0xff) << 24) | ((buf[4] & 0xff) << 16) | ((buf[5] & 0xff) << 8) | (buf[6] & 0xff);
                byte[] out = Packet.encode(0xB1, seq, 0, reply);
                hub.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
            }
        } catch (Exception closed) {
            // the test is over
        }
    }

    @Test
    public void skipsRet110AndEndsOnAnyOtherRet() throws Exception {
        AtomicInteger queries = new AtomicInteger();
        assertEquals(Map.of("code", 100000, "data", Map.of("chipId", "c1", "productCode", "3")),
                search(5, 0, queries, "{\"ret\":110}", "{\"ret\":0,\"chip_id\":\"c1\",\"product_code\":\"3\"}"));
        assertEquals(2, queries.get());

        AtomicInteger failed = new AtomicInteger();
        assertEquals(Map.of("code", 7, "msg", "busy"), search(5, 1500, failed, "{\"ret\":7,\"msg\":\"busy\"}"));
        assertEquals(1, failed.get());
    }

    @Test
    public void timesOutWithCodeMinusOne() throws Exception {
        assertEquals(TIMED_OUT, search(1, 0, new AtomicInteger(), (String[]) null));
        AtomicInteger queries = new AtomicInteger();
        assertEquals(TIMED_OUT, search(2, 0, queries, "{\"ret\":110}"));
        // Every answer is 110 here, so the two-second search ends by timeout after exactly two
        // queries.
        assertEquals(2, queries.get());
    }
}
