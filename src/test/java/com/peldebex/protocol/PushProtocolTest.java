/*
 * Tests three pieces of the push protocol. It checks LoginPacket's framing of the login request
 * and its reading of the reply, ConnectionManager's reassembly of frames that arrive split or
 * joined, and SocketClient's connect and send over loopback. Frames are made with Packet.build, so
 * the layout checked is the one the same class reads back. The session test swaps the process-wide
 * listener and ConnectionManager instance and restores both in finally.
 */
package com.peldebex.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldebex.api.PeldeBexMessageListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushProtocolTest {

    @Test
    public void loginPacketFramesTheRequestAndReadsTheReply() {
        byte[] raw = new LoginPacket().build("ch-1", "1", 1001, "127.0.0.1", 0x01020304, "3.9.1", "tag", 1, "用户", "pw");
        // The first seven bytes come from build. The last four of them equal 0x01020304 written
        // high byte first.
        assertArrayEquals(new byte[]{-6, 1, 2, 1, 2, 3, 4}, Arrays.copyOf(raw, 7));
        // Bytes 7 and 8 hold the body length high byte first after a 10-byte header. For example,
        // a 150-byte body gives 0x00 and 0x96, for 160 bytes in all.
        assertEquals(raw.length - 10, ((raw[7] & 0xff) << 8) | (raw[8] & 0xff));
        assertEquals(0, raw[9]);
        // The body is UTF-8 JSON in a fixed key order. The 0x01020304 argument is not part of it,
        // and non-ASCII names appear unescaped.
        assertEquals("{\"channel_id\":\"ch-1\",\"client_type\":\"1\",\"app_version_code\":1001,\"ip\":\"127.0.0.1\","
                        + "\"app_version\":\"3.9.1\",\"device_tag\":\"tag\",\"network_type\":1,\"username\":\"用户\",\"password\":\"pw\"}",
                new String(raw, 10, raw.length - 10, StandardCharsets.UTF_8));

        LoginPacket reply = reply("{\"ret\":0,\"home_id\":\"1001\",\"session_id\":\"s1\",\"user_id\":\"1002\","
                + "\"app_id\":\"7\",\"user_name\":\"用户\",\"user_type\":1}");
        // The reply frame is built with command -126, sequence 9 and a third value of 5. ret is
        // taken from the body, so a body with ret 0 gives 0.
        assertEquals(-126, reply.cmd);
        assertEquals(9, reply.seq);
        assertEquals(0, reply.ret);
        assertEquals(Arrays.asList("1001", "s1", "1002", "7", "用户", 1),
                Arrays.asList(reply.homeId, reply.sessionId, reply.userId, reply.appId, reply.userName, reply.userType));
        // With no ret in the body, ret keeps the 5 given to build, so the frame's own field is the
        // fallback.
        assertEquals(5, reply("{\"home_id\":\"1001\"}").ret);
    }

    @Test
    public void sessionJoinsSplitFramesSplitsJoinedOnesAndDecodesJsonData() throws Exception {
        PeldeBexMessageListener appListener = ConnectionManager.listener;
        Field instance = ConnectionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object shared = instance.get(null);
        List<String> received = new ArrayList<>();
        try {
            ConnectionManager.listener = new PeldeBexMessageListener() {
                @Override
                public void init(String s) {
                }

                @Override
                public void onRecv(JSONObject json) {
                    received.add(json.toString());
                }

                @Override
                public void onStateChange(JSONObject state) {
                    received.add("state " + state);
                }
            };
            // The listener is swapped before construction, and the instance field is put back
            // right away so that other code keeps the shared manager.
            ConnectionManager manager = new ConnectionManager();
            instance.set(null, shared);
            Field callback = ConnectionManager.class.getDeclaredField("socketCallback");
            callback.setAccessible(true);
            SocketClient.ConnectionListener socket = (SocketClient.ConnectionListener) callback.get(manager);

            // json_data holds Base64 of a JSON object, and the listener must receive the decoded
            // object rather than the wrapper.
            String report = Base64.getEncoder().encodeToString("{\"dev_id\":\"d1\"}".getBytes(StandardCharsets.UTF_8));
            byte[] first = push(1, "{\"json_data\":\"" + report + "\"}");
            byte[] second = push(2, "{\"plain\":2}");
            byte[] third = push(3, "{\"plain\":3}");
            // One chunk holds the first two frames whole plus the third frame's first five bytes,
            // fewer than its 10-byte header.
            byte[] joined = new byte[first.length + second.length + 5];
            System.arraycopy(first, 0, joined, 0, first.length);
            System.arraycopy(second, 0, joined, first.length, second.length);
            System.arraycopy(third, 0, joined, first.length + second.length, 5);
            socket.onData(joined, joined.length);
            socket.onData(Arrays.copyOfRange(third, 5, 14), 9);
            // The third frame is still incomplete with 14 of its bytes in, so only two messages
            // have been delivered.
            assertEquals(2, received.size());
            socket.onData(Arrays.copyOfRange(third, 14, third.length), third.length - 14);
            assertEquals(Arrays.asList("{\"dev_id\":\"d1\"}", "{\"plain\":2}", "{\"plain\":3}"), received);
        } finally {
            ConnectionManager.listener = appListener;
            instance.set(null, shared);
        }
    }

    @Test
    public void socketClientConnectsToTheAddressItIsGiven() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            CountDownLatch connected = new CountDownLatch(1);
            SocketClient client = new SocketClient(new SocketClient.ConnectionListener() {
                @Override
                public void onConnected() {
                    connected.countDown();
                }

                @Override
                public void onData(byte[] buffer, int length) {
                }

                @Override
                public void onDisconnected() {
                }
            });
            // The server's accept confirms that the client connected to the given port, and
            // onConnected must follow.
            client.requestConnect("127.0.0.1", server.getLocalPort());
            try (Socket peer = server.accept()) {
                assertTrue(connected.await(10, TimeUnit.SECONDS));
                client.send(ByteBuffer.wrap("ping".getBytes(StandardCharsets.UTF_8)));
                byte[] got = new byte[4];
                new DataInputStream(peer.getInputStream()).readFully(got);
                assertEquals("ping", new String(got, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] push(int seq, String body) {
        return new Packet().build((byte) 9, seq, body);
    }

    private static LoginPacket reply(String body) {
        Packet packet = new Packet();
        // A frame built and parsed by Packet is copied into LoginPacket, which then reads its
        // fields from the body.
        assertTrue(packet.parse(new Packet().build((byte) -126, 9, 5, body)));
        LoginPacket login = new LoginPacket();
        login.copyFrom(packet);
        return login;
    }
}
