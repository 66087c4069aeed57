/*
 * Searches the local network for a device by UDP broadcast. Starting the thread runs run, which
 * opens a socket and launches the inner RequestSender; the sender broadcasts a chip-id query once
 * a second to port 9001 while run receives replies on the same socket. Replies of type 0xb1 go to
 * handleResponse. A success or error reply, or the sender using up its count, ends the search
 * through cancel. The lock and the isRunning flag stop a second result from being reported once
 * one has. setListener should come before start, since results delivered while the listener is
 * null are dropped.
 */
package com.peldebex.discovery;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备搜索
 */
public class DeviceSearcher extends Thread {

    /**
     * Cleared by cancel. The receive loop, handleResponse and the timeout check all stop acting
     * once it is false.
     */
    protected volatile boolean isRunning = true;

    private SearchCallback listener;

    /**
     * 广播地址
     */
    private String broadcastAddress;

    /**
     * Static, so each constructor call sets the count for every searcher in the process. It is the
     * number of broadcasts, sent about one per second, so it roughly equals the search time in
     * seconds.
     */
    private static int SEND_MAX_COUNT = 60;

    private DatagramSocket socket;

    private RequestSender sender;

    private int deviceType;

    public DeviceSearcher(Context context, int deviceType, int maxSearchTimeInSeconds) {
        SEND_MAX_COUNT = maxSearchTimeInSeconds;
        init(context, deviceType);
    }

    private void init(Context context, int deviceType) {
        this.deviceType = deviceType;
        // Can be overridden through the "peldebex.broadcast" system property and defaults to the
        // limited broadcast address.
        broadcastAddress = System.getProperty("peldebex.broadcast", "255.255.255.255");
    }

    @Override
    public void run() {
        try {
            // An unbound socket on an ephemeral port: the sender broadcasts from it and this loop
            // listens on it, so both threads share it.
            socket = new DatagramSocket();
        } catch (SocketException e) {
            if (listener != null) {
                listener.onError(-1, "创建连接失败");
            }
            e.printStackTrace();
            return;
        }
        // The sender starts only after the socket exists, because it sends through socket.
        sender = new RequestSender();
        sender.start();
        // A reply longer than 2048 bytes is cut to fit, and Packet.parse then rejects it because
        // the length field no longer matches.
        byte[] receiveBuf = new byte[2048];
        DatagramPacket packet = new DatagramPacket(receiveBuf, receiveBuf.length);
        for (; isRunning; ) {
            try {
                // Blocks until a datagram arrives. cancel closes the socket, which makes this
                // throw, and the loop then ends because isRunning is false.
                socket.receive(packet);
                byte[] data = packet.getData();
                int length = packet.getLength();
                byte[] protocolData = new byte[length];
                System.arraycopy(data, 0, protocolData, 0, length);
                final Packet parseData = Packet.parse(protocolData);
                if (parseData == Packet.INVALID) {
                    continue;
                }
                final int type = parseData.type;
                switch (type) {
                    // Packet.parse stores the type as a signed byte, so 0xb1 arrives as -79; that
                    // is why the case label is cast to byte.
                    case (byte) 0xb1: {
                        handleResponse(parseData.getContent());
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private Object lock = new Object();

    private void handleResponse(String response) {
        JSONObject jsonObject = null;
        // A reply that is not valid JSON is ignored and the search continues.
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            return;
        }
        boolean stop = false;
        // Shared with the sender's timeout check, so a reply and the timeout cannot both report a
        // result.
        synchronized (lock) {
            if (!isRunning) { // 如果已结束, 则不再回调
                return;
            }
            try {
                int ret = jsonObject.getInt("ret");
                // Code 110 is not final: the reply is ignored and broadcasting continues.
                if (ret == 110) {
                    return;
                }
                if (ret == 0) {
                    // A missing chip_id or product_code throws JSONException, which skips the
                    // callback and leaves stop false, so the search keeps running.
                    String chipId = jsonObject.getString("chip_id");
                    String productCode = jsonObject.getString("product_code");
                    if (listener != null) {
                        listener.onDeviceFound(chipId, productCode);
                    }
                } else {
                    String msg = jsonObject.optString("msg");
                    if (listener != null) {
                        listener.onError(ret, msg);
                    }
                }
                stop = true;
            } catch (JSONException e) {
            }
            if (stop) {
                cancel();
            }
        }
    }

    private class RequestSender extends Thread {

        private volatile boolean running = true;

        private int sentCount = 0;

        @Override
        public void run() {
            try {
                // Waits one second before the first broadcast. An interrupt during this wait, as
                // from stopSending, ends the thread without sending.
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e1) {
                return;
            }
            // With a limit of 60 this sends 60 queries about a second apart, and when the loop
            // ends by count sentCount is 61, because the failing check still increments it. A
            // limit of 0 sends nothing and goes straight to the timeout after the first wait.
            while (running && sentCount++ < SEND_MAX_COUNT) {
                // A failing send or an interrupted sleep is swallowed and still counts as one
                // attempt.
                try {
                    byte[] buf = new ChipIdQueryPacket(deviceType).toBytes();
                    DatagramPacket packet = new DatagramPacket(buf, buf.length, InetAddress.getByName(broadcastAddress),
                            9001);
                    socket.send(packet);
                    TimeUnit.MILLISECONDS.sleep(1000L);
                } catch (Exception e) {
                }
            }
            if (running) {
                synchronized (lock) {
                    // Rechecks under the lock so that a timeout is reported only when no reply has
                    // already ended the search and the count was really used up. cancel runs
                    // before onTimeout, so the listener sees a stopped searcher.
                    if (running && isRunning && sentCount >= SEND_MAX_COUNT) {
                        cancel();
                        if (listener != null) {
                            listener.onTimeout();
                        }
                    }
                }
            }
        }

        private void stopSending() {
            running = false;
            interrupt();
        }

    }

    /**
     * Callable from either thread or from outside. It clears isRunning, stops the sender and
     * closes the socket, which unblocks a pending receive.
     */
    public synchronized void cancel() {
        isRunning = false;
        interrupt();
        if (sender != null) {
            sender.stopSending();
        }
        if (socket != null) {
            if (socket.isClosed() == false) {
                socket.close();
            }
            if (socket.isConnected() == false) {
                socket.disconnect();
            }
        }
    }

    public void setListener(SearchCallback listener) {
        this.listener = listener;
    }

    public interface SearchCallback {

        void onDeviceFound(String chipId, String productCode);

        void onTimeout();

        void onError(int errorCode, String errorMsg);
    }

}
