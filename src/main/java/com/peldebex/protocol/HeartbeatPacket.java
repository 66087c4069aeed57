/*
 * Encodes a 10-byte heartbeat header, command 1, with no body.
 */
package com.peldebex.protocol;

public class HeartbeatPacket extends Packet {

    public byte[] encode(int seq) {
        return build((byte) 1, seq, null);
    }
}
