/*
 * Keeps one long-lived login session to a server. It builds a SocketClient, connects once
 * credentials and host are set, sends a login packet as soon as the socket connects, and sends a
 * periodic heartbeat after that. Incoming bytes are gathered into frames of a 10-byte header plus
 * a body, parsed as Packet and routed: the login response updates DeviceInfo and the listener, and
 * cmd 9 pushes go to listener.onRecv as JSON. A disconnect cancels the heartbeat and any pending
 * reconnect alarm, broadcasts a disconnect intent, and schedules a new reconnect alarm whose delay
 * grows with the attempt count.
 */
package com.peldebex.protocol;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.peldebex.api.PeldeBexMessageListener;
import com.peldebex.codec.Base64Util;
import com.peldebex.device.DeviceInfo;
import com.peldebex.device.ErrorMessages;
import com.peldebex.device.TaskScheduler;

import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager {

    private static final String TAG = "com.peldebex.c.d.b";

    private SocketClient socketClient = null;

    private boolean loginPending;

    private boolean running = false;

    private static ConnectionManager instance;

    /**
     * Holds bytes across onData calls until a whole frame is present; leftover bytes of a
     * following frame are moved back to the front, using tmpBuffer as scratch space for that move.
     */
    private ByteBuffer receiveBuffer = ByteBuffer.allocate(4096);
    private byte[] tmpBuffer = new byte[4096];
    /**
     * Sequence number for outgoing packets, incremented before each heartbeat and login, so the
     * first packet sent carries 1001.
     */
    private int seq = 1000;
    private int timerId;
    /**
     * Counts reconnect alarms scheduled since the last login response; it drives the backoff in
     * scheduleReconnect and is reset to 0 when any login response arrives.
     */
    private int reconnectAttempts = 0;

    /**
     * Delay in milliseconds added to the current time for the reconnect alarm; it is static, so
     * all instances share it.
     */
    private static int reconnectDelay;
    public static PeldeBexMessageListener listener;

    private String username = "";
    private String password = "";

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Lazily creates the shared instance; because the constructor also stores itself, the most
     * recently constructed object is the one returned.
     */
    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }

        return instance;
    }

    public ConnectionManager() {
        instance = this;
    }

    /**
     * Creates a fresh SocketClient, which starts its own loop thread, and asks it to connect. Set
     * username and password first; otherwise connectSocket returns without connecting, while
     * running still becomes true.
     */
    public synchronized void connect() {
        socketClient = new SocketClient(socketCallback);
        connectSocket();
        running = true;
    }

    /**
     * Same as connect, but first installs the static listener that receives state changes and
     * pushes.
     */
    public synchronized void connectWithListener(PeldeBexMessageListener listener) {
        ConnectionManager.listener = listener;

        socketClient = new SocketClient(socketCallback);
        connectSocket();

        running = true;
    }

    /**
     * These callbacks arrive on the SocketClient loop thread, so the listener calls and the sends
     * they trigger run there too.
     */
    private SocketClient.ConnectionListener socketCallback = new SocketClient.ConnectionListener() {

        @Override
        public void onConnected() {
            if (listener != null) {
                JSONObject params = new JSONObject();
                try {
                    params.put("code", 1);
                    params.put("msg", "连接成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onStateChange(params);
            }
            // The heartbeat timer starts before the login is sent; both packets go into the
            // client's write queue and are flushed at the end of the current select pass.
            startHeartbeat();
            sendLogin();
        }

        @Override
        public void onDisconnected() {
            if (listener != null) {
                JSONObject params = new JSONObject();
                try {
                    params.put("code", -1);
                    params.put("msg", "连接断开");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onStateChange(params);
            }

            // Order matters here: onDisconnected cancels the old reconnect alarm and the heartbeat
            // before reportLoginResult(false) schedules a new alarm, so the new alarm is not
            // cancelled straight away.
            ConnectionManager.this.onDisconnected();
            ConnectionManager.this.reportLoginResult(false, "您的网络异常，请稍后再试吧！");
        }

        @Override
        public void onData(byte[] data, int length) {
            onBytesReceived(data, length);
        }
    };

    /**
     * A failed result schedules a reconnect alarm before the pending-login flag is cleared; a
     * successful result only clears the flag.
     */
    private void reportLoginResult(boolean success, String message) {
        if (!success) {
            scheduleReconnect();
        }

        onLoginResult(success, message);
    }

    public void onLoginResult(boolean success, String message) {
        if (loginPending) {
            loginPending = false;
        }

    }

    private void onLoginError(String error) {
        if (loginPending) {
            loginPending = false;
        }
    }

    private void startHeartbeat() {
        // The returned id is kept so cancelHeartbeat can stop this timer; starting the heartbeat
        // again overwrites the id.
        timerId = TaskScheduler.schedulePeriodic(new TaskScheduler.TimerCallback() {
            @Override
            public void onTick() {
                sendHeartbeat();
            }
        }, 24000L, 24000L);
    }

    private void cancelHeartbeat() {
        TaskScheduler.cancel(timerId);
    }

    /**
     * Stops the heartbeat and any reconnect alarm, then sends a broadcast restricted to this
     * package, so only receivers in this app see the disconnect action.
     */
    private void onDisconnected() {
        cancelReconnectAlarm();
        cancelHeartbeat();
        Intent intent = new Intent();
        intent.setAction("com.eratcp.disconnect");
        Context context = DeviceInfo.getAppContext();
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void cancelReconnectAlarm() {
        AlarmManager alarmManager;
        PendingIntent pendingIntent;
        Context context;

        context = DeviceInfo.getAppContext();
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The cancel matches the pending alarm because buildReconnectIntent recreates an equal
        // intent with the same request code 1001.
        pendingIntent = buildReconnectIntent();
        alarmManager.cancel(pendingIntent);
    }

    private void connectSocket() {
        // This is reset before the early returns, so the delay is 2000 even when no connection is
        // attempted.
        reconnectDelay = 2000;
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return;
        }

        String host = DeviceInfo.getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }

        // Connecting is asynchronous: this call only flags the SocketClient thread, and the
        // outcome comes back through socketCallback.
        socketClient.requestConnect(DeviceInfo.getHost(), DeviceInfo.getPort());
    }

    private PendingIntent buildReconnectIntent() {
        Intent intent = new Intent("reconnect_action");
        intent.setPackage(DeviceInfo.getAppContext().getPackageName());
        intent.putExtra("package", DeviceInfo.getAppContext().getPackageName());
        // FLAG_UPDATE_CURRENT with a fixed request code keeps a single reconnect PendingIntent
        // whose extras are refreshed on each call, so set and cancel address the same alarm.
        return PendingIntent.getBroadcast(DeviceInfo.getAppContext(), 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void scheduleReconnect() {
        int defDelay = 0;
        int maxDelay = 10000;
        int delay2 = 2000;
        // Backoff works as follows: attempts 0 to 5 fire immediately, and after that the delay
        // grows by 2000 per attempt. For example, attempt 8 gives (8-5)*2000 = 6000, and attempt
        // 11 gives 12000, which the cap below cuts to 10000.
        if (reconnectAttempts <= 5) {
            reconnectDelay = defDelay;
        } else {
            reconnectDelay = (reconnectAttempts - 5) * delay2;
        }

        if (reconnectDelay > maxDelay) {
            reconnectDelay = maxDelay;
        }

        AlarmManager alarmManager;
        PendingIntent pendingIntent;
        alarmManager = (AlarmManager)DeviceInfo.getAppContext().getSystemService(Context.ALARM_SERVICE);
        pendingIntent = buildReconnectIntent();

        long triggerTime = System.currentTimeMillis();
        triggerTime += reconnectDelay;

        int rtcType;
        // For these two manufacturer values a non-waking RTC alarm is used; every other device
        // gets RTC_WAKEUP, which wakes the device at the trigger time.
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "HM1SW".equals(Build.MANUFACTURER)) {
            rtcType = AlarmManager.RTC;
        } else {
            rtcType = AlarmManager.RTC_WAKEUP;
        }

        // setExact with an equal PendingIntent replaces any earlier alarm, so at most one
        // reconnect alarm stays pending.
        alarmManager.setExact(rtcType, triggerTime, pendingIntent);
        reconnectAttempts++;
    }

    private void onBytesReceived(byte[] buffer, int length) {
        int totalRead;
        byte[] header;
        // New bytes are appended after whatever partial frame is left over from earlier calls.
        receiveBuffer.put(buffer, 0, length);
        while (true) {
            totalRead = receiveBuffer.position();
            header = receiveBuffer.array();
            // Fewer than 10 bytes cannot hold a header, so the method waits for more data and
            // keeps the bytes in place.
            if (totalRead < 10)
                return;
            if (header[0] != -6 && header[1] != 1) {
                receiveBuffer.clear();
                return;
            }

            short bodyLength = 0;
            byte[] bodyByte = new byte[2];
            System.arraycopy(header, 7, bodyByte, 0, 2);
            bodyLength = ByteUtil.readShort(bodyByte);
            // The frame length is the 10-byte header plus the body length read from bytes 7-8; a
            // 20-byte body gives 30. A frame over 2048 bytes causes all buffered data to be
            // dropped.
            int packetLength = bodyLength + 10;
            if (packetLength > 2048) {
                receiveBuffer.clear();
                return;
            }

            // For an incomplete frame the method returns and keeps the buffer, so the next onData
            // call can complete it.
            if (packetLength > totalRead)
                return;
            try {
                // The whole backing array is passed; Packet.parse reads only the header and the
                // body length it states, so trailing bytes of later frames are ignored there.
                handlePacket(header);
            } catch (Exception e) {
                // Any exception while parsing or handling reports a failed login and drops every
                // buffered byte.
                onLoginResult(false, "登录异常，请稍后再试！");
                receiveBuffer.clear();
                e.printStackTrace();
                return;
            }

            // Example: with 45 bytes buffered and a 30-byte frame, 15 remain. Those 15 are copied
            // to tmpBuffer, the buffer is cleared and refilled with them, and the loop parses the
            // next frame.
            int remaining = totalRead - packetLength;
            if (remaining == 0) {
                break;
            }

            receiveBuffer.position(packetLength);
            receiveBuffer.get(tmpBuffer, 0, remaining);
            receiveBuffer.clear();
            receiveBuffer.put(tmpBuffer, 0, remaining);
        }
        // Reached only when the buffer held exactly whole frames, so it is emptied for the next
        // chunk.
        receiveBuffer.clear();
    }

    private void handlePacket(byte[] buffer) {
        final Packet packet = new Packet();
        if (!packet.parse(buffer)) {
            return;
        }

        // Responses have the high bit of cmd set; -126 is 0x82, the login response.
        if (packet.isResponse()) {
            // mobile_registe_resp
            if (packet.cmd == -126) {
                final LoginPacket response = new LoginPacket();
                response.copyFrom(packet);

                // Any login response, whether it succeeds or not, resets the reconnect backoff.
                reconnectAttempts = 0;
                reconnectDelay = 0;

                if (response.ret == 0) {
                    reportLoginResult(true, "登录成功");
                    // Session identifiers are stored in DeviceInfo after reportLoginResult runs;
                    // the listener then gets code 2 with the same values under data.
                    DeviceInfo.setHomeId(response.homeId);
                    DeviceInfo.setSessionId(response.sessionId);

                    DeviceInfo.setUserId(response.userId);
                    if (listener != null) {

                        JSONObject data = new JSONObject();
                        try {
                            data.put("appId", response.appId);
                            data.put("homeId", response.homeId);
                            data.put("userName", response.userName);
                            data.put("sessionId", response.sessionId);
                            data.put("userId", response.userId);
                            data.put("userType", response.userType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONObject params = new JSONObject();
                        try {
                            params.put("code", 2);
                            params.put("msg", "登陆成功");
                            params.put("data", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onStateChange(params);
                    }
                } else {
                    // On a non-zero ret, the error text is looked up with a default and the
                    // heartbeat and alarm are cancelled through onDisconnected. Only the pending
                    // flag is cleared after that; no reconnect is scheduled on this path.
                    String errText = ErrorMessages.lookup(response.ret, "登录异常");
                    ConnectionManager.this.onDisconnected();
                    ConnectionManager.this.onLoginError("登录出错 ：" + errText);
                }

            }

        } else {
            // push request
            if (packet.cmd == 9) {
                // A non-response cmd 9 is a push: its fields are copied into a PushDevPacket and
                // its body is handed on as JSON.
                PushDevPacket pushPacket = new PushDevPacket();
                pushPacket.copyFrom(packet);
                dispatchPush(pushPacket);
            }
        }
    }

    private void dispatchPush(PushDevPacket packet) {
        try {
            // The body is JSON; when it has a json_data field, that field holds Base64 text of the
            // real JSON, which replaces the outer object. Bad JSON or a failed decode is printed
            // and the push is dropped.
            JSONObject json = new JSONObject(packet.content);
            if (json.has("json_data")) {
                String msgBody = Base64Util.decodeBase64(json.getString("json_data"));
                json = new JSONObject(msgBody);
            }

            if (listener != null) {
                listener.onRecv(json);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sendHeartbeat() {
        HeartbeatPacket packet = new HeartbeatPacket();
        // The pre-increment gives each packet its own seq across heartbeats and logins.
        byte[] data = packet.encode(++seq);
        ByteBuffer buffer = ByteBuffer.wrap(data);
        socketClient.send(buffer);
    }

    private void sendLogin() {
        LoginPacket packet = new LoginPacket();
        seq++;
        InetAddress addr = socketClient.getLocalAddress();
        // InetAddress.toString returns hostname/address, with an empty hostname part when none is
        // known, so the part after the slash is the literal local IP.
        String ip = addr.toString();
        String[] items = ip.split("/");
        ip = items[1];
        // The login fields come from DeviceInfo plus the stored credentials and the current seq;
        // the encoded frame is then read back from packet.raw.
        packet.build(
                DeviceInfo.loadChannelId()
                , "1"
                , DeviceInfo.getAppVersionCode()
                , ip
                , seq
                , DeviceInfo.getAppVersion()
                , DeviceInfo.buildDeviceTag()
                , DeviceInfo.getNetworkType()
                , username
                , password
        );

        ByteBuffer buffer = ByteBuffer.wrap(packet.raw);
        socketClient.send(buffer);
    }
}
