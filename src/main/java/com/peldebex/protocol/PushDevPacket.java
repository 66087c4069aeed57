/*
 * Push message wrapper. copyFrom takes the parsed header fields and body from a Packet, leaving
 * ret, raw and the four string fields unset.
 */
package com.peldebex.protocol;

public class PushDevPacket extends Packet {

    public String title = "";
    public String message = "";
    public String type = "";
    public String extra = "";

    public void copyFrom(Packet packet) {
        cmd = packet.cmd;
        command = packet.command;
        seq = packet.seq;
        payload = packet.payload;
        length = packet.length;
        super.content = packet.content;
    }

    @Override
    public String toString() {
        return "PushDevPacket";
    }

}
