/*
 * Runs one non-blocking TCP connection on its own thread, which the constructor starts. Callers on
 * other threads only set fields and wake the selector: requestConnect flags a connect and send
 * queues a buffer. The loop thread then opens the channel, completes the connect, reads data and
 * flushes the queue. Events go back through ConnectionListener on the loop thread, and an I/O
 * error in the select pass closes the channel and selector and reports onDisconnected.
 */
package com.peldebex.protocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SocketClient {

    public final String tag = this.getClass().getSimpleName();

    private SocketChannel channel;
    private Selector selector;
    private boolean running;
    // Filled by callers' threads while the loop thread drains it.
    private ConcurrentLinkedQueue<ByteBuffer> writeQueue = new ConcurrentLinkedQueue<ByteBuffer>();
    private ByteBuffer readBuffer = ByteBuffer.allocate(2048);
    private ConnectionListener listener;

    /**
     * Volatile flags read by the loop thread: wantConnect asks for a new connection, and connected
     * tells the loop that a selector exists to select on.
     */
    private volatile Boolean wantConnect;
    private volatile Boolean connected;
    private String host;
    private int port;

    public SocketClient(ConnectionListener listener) {
        this.listener = listener;
        selector = null;
        running = true;
        channel = null;

        connected = false;

        wantConnect = false;

        // The loop thread starts at once and idles, polling every second, until requestConnect is
        // called.
        new Thread(new SelectLoop()).start();
    }

    /**
     * Can be called from any thread because the queue is concurrent; the wakeup makes a blocked
     * select return so flushWrites runs on the loop thread.
     */
    public void send(ByteBuffer bb) {
        writeQueue.add(bb);
        wakeSelector();
    }

    /**
     * host and port are written before the volatile flag, so a loop thread that sees wantConnect
     * also sees their new values.
     */
    public void requestConnect(String host, int port)
    {
        this.host = host;
        this.port = port;
        wantConnect = true;
        wakeSelector();
    }

    /**
     * Runs on the loop thread. It drops any old channel and selector, then starts a non-blocking
     * connect. connected is set once the connect has started, not once it has finished;
     * finishConnect completes it when the selector reports OP_CONNECT. A failure to open or
     * connect reports onDisconnected.
     */
    private void doConnect()
    {
        wantConnect = false;
        closeChannel();

        try {
            channel = SocketChannel.open();
            channel.configureBlocking(false);
            final Selector sel = selector = Selector.open();
            channel.register(sel, SelectionKey.OP_CONNECT);

            InetSocketAddress remote = new InetSocketAddress(host, port);
            channel.connect(remote);

            connected = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (listener!= null) {
                listener.onDisconnected();
            }
        }
    }

    class SelectLoop implements Runnable {
        @Override
        public void run()  {
            // On each pass the loop connects if asked, sleeps one second while no connection
            // exists, and otherwise blocks in select.
            while (running) {
                if (wantConnect) {
                    doConnect();
                } else {
                    if (!connected) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        selectAndDispatch();
                    }
                }
            }

            closeChannel();
        }

        private void selectAndDispatch() {
            try {
                // Blocks until a key is ready or wakeSelector is called; writes queued by send are
                // flushed after the ready keys are handled.
                selector.select();
                Set<SelectionKey> keyset = selector.selectedKeys();
                Iterator<SelectionKey> it = keyset.iterator();
                while (it.hasNext()) {
                    SelectionKey key = it.next();
                    // Selected keys have to be removed by hand, or the same key is reported again
                    // on the next select.
                    it.remove();
                    if(key.isConnectable()) {
                        finishConnect(key);
                    }
                    if(key.isReadable()) {
                        readFrom(key);
                    }
                    keyset.remove(key);
                }
                flushWrites();
            } catch (Exception e) {
                e.printStackTrace();
                closeChannel();
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
        }
    }

    private void closeChannel()
    {
        // connected is cleared first so the loop stops selecting. Each close is tried separately,
        // so a failure closing the selector still lets the channel close.
        connected = false;
        try {
            if(selector!=null) {
                selector.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if(channel!=null) {
                channel.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        selector = null;
        channel = null;
    }

    private void finishConnect(SelectionKey key) throws IOException {
        SocketChannel ch = (SocketChannel) key.channel();
        if (ch.isConnectionPending()) {
            // finishConnect throws if the connect failed, which lands in the catch in
            // selectAndDispatch and reports a disconnect.
            ch.finishConnect();
            // now start reading.
            if (listener != null) {
                listener.onConnected();
            }
        }
        // Re-registering replaces the interest set, so the key now waits for reads instead of the
        // connect.
        ch.register(selector, SelectionKey.OP_READ);
    }

    private void readFrom(SelectionKey key) throws IOException {
        SocketChannel ch = (SocketChannel) key.channel();

        int count = 0;
        byte[] indata = null;
        readBuffer.clear();
        // read returns -1 at end of stream; that is turned into an IOException so the disconnect
        // path runs.
        count = ch.read(readBuffer);
        if (count < 0) {
            throw new IOException("read count < 0");
        }

        if (listener != null) {
            // The listener gets the reused backing array and the byte count, so it must copy the
            // bytes before the next read overwrites them. Listener exceptions are printed and do
            // not drop the connection.
            indata = readBuffer.array();
            try {
                listener.onData(indata, count);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void flushWrites() throws IOException {
        // What is sent before the connection is made waits for it.
        if (!channel.isConnected()) {
            return;
        }
        for (Iterator<ByteBuffer> it = writeQueue.iterator(); it.hasNext();) {
            ByteBuffer b = it.next();
            it.remove();
            // A non-blocking write may take only part of the buffer, so the write repeats until
            // the buffer is drained.
            while (b.hasRemaining()) {
                channel.write(b);
            }
        }
    }

    private void wakeSelector() {
        try {
            if (selector != null && selector.isOpen()) {
                selector.wakeup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null while no channel exists, that is, before the first connect or after
     * closeChannel.
     */
    public InetAddress getLocalAddress() {
        if (channel != null) {
            Socket sock = channel.socket();
            return sock.getLocalAddress();
        }
        return null;
    }

    /**
     * Each callback is made on the loop thread.
     */
    public static interface ConnectionListener {
        void onConnected();
        void onData(byte[] buffer, int length);
        void onDisconnected();
    } // ConnectionListener
}
