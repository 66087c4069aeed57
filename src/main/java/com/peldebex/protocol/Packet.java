/*
 * Encodes and decodes the protocol frame: a 10-byte header (magic byte, version 1, cmd, 4-byte
 * big-endian seq, 2-byte big-endian body length, ret byte) followed by a UTF-8 body. parse fills
 * the public fields from a received buffer, and build does the reverse, leaving the frame in raw.
 * A cmd with its high bit set marks a response. Static helpers convert between big-endian bytes
 * and int or short, and commandName gives a readable label for a cmd value.
 */
package com.peldebex.protocol;

public class Packet {

    public final String TAG = Packet.class.getName();

    public byte magic = -6;    /* 魔术字*/
    public byte cmd = 0;    /* 命令*/
    public byte version = 1;  /* 协议版本号*/
    public int seq = 0;    /* 消息序列号*/
    public short length = 0;  /* 数据长度*/
    public byte ret = 0; /* 错误信息*/
    public byte[] payload; /* 消息体*/
    public byte[] raw; /* 原始数据包*/
    public String content;
    public String command;

    /**
     * Returns false for null or short input. Otherwise it reads the header fields by offset and,
     * when length is positive, copies the body into payload and decodes content as UTF-8. Any
     * exception, such as a stated length running past the end of buffer, makes it return false,
     * though fields set before the failure keep their values.
     */
    public boolean parse(byte[] buffer) {
        if (buffer == null || buffer.length < 10)
            return false;
        if (buffer[0] != -6 && buffer[1] != 1)
            return false;
        boolean result = false;
        try {
            // raw keeps a reference to the caller's array rather than a copy.
            raw = buffer;
            cmd = raw[2];
            command = commandName(cmd);
            byte mseq[] = new byte[4];
            System.arraycopy(raw, 3, mseq, 0, 4);
            seq = readInt(mseq);
            byte mlength[] = new byte[2];
            System.arraycopy(raw, 7, mlength, 0, 2);
            length = readShort(mlength);
            ret = (raw[9]);
            if (length > 0) {
                byte[] data = new byte[length];
                System.arraycopy(raw, 10, data, 0, length);
                payload = new byte[length];
                System.arraycopy(raw, 10, payload, 0, length);
                content = new String(data, "utf-8");
            }
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    public byte[] build(byte cmd, int seq, String body) {
        return build(cmd, seq, 0, body);
    }


    /**
     * Writes the header into a 1024-byte scratch array, then copies exactly 10 plus the body
     * length into raw; the version byte is always 1, not the version field. For example, body
     * "abc" gives a 13-byte raw with bytes 7-8 equal to 0 and 3. With no body, the length bytes
     * stay 0 and raw is just the 10-byte header.
     */
    public byte[] build(byte cmd, int seq, int ret, String body) {
        this.cmd = cmd;
        this.seq = seq;
        byte[] buffer = new byte[1024];
        buffer[0] = magic;
        buffer[1] = 1;
        buffer[2] = cmd;
        byte[] mseq = intToBytes(seq);
        System.arraycopy(mseq, 0, buffer, 3, 4);
        buffer[9] = (byte) ret;
        if (body != null && body.length() > 0) {
            try {
                byte[] data = body.getBytes("utf-8");
                byte[] mlength = shortToBytes((short) data.length);
                System.arraycopy(mlength, 0, buffer, 7, 2);
                raw = new byte[data.length + 10];
                System.arraycopy(buffer, 0, raw, 0, 10);
                System.arraycopy(data, 0, raw, 10, data.length);
            } catch (Exception e) {
                e.printStackTrace();
                raw = new byte[10];
                System.arraycopy(raw, 0, buffer, 0, 10);
            }
        } else {
            raw = new byte[10];
            System.arraycopy(buffer, 0, raw, 0, 10);
        }
        return raw;
    }

    public boolean isResponse() {
        // -126 (0x82) and -127 (0x81) have bit 7 set and count as responses; 9 and 2 do not.
        return (cmd & 0x80) != 0;
    }

    @Override
    public String toString() {
        return "Packet(" +
                "ver : " + version +
                "| seq : " + seq +
                "| cmd : " +
                '|' + " ret : " + ret +
                '|' + " len : " + length;
    }

    /*
     * byte[]转int
     */
    public static int readInt(byte[] buf) {
        // Big-endian order: {0, 0, 3, -24} gives 0x000003E8, which is 1000.
        return ((buf[0] & 0xff) << 24) |
                ((buf[1] & 0xff) << 16) |
                ((buf[2] & 0xff) << 8) |
                ((buf[3] & 0xff) << 0);
    }

    /*
     * byte[]转short
     */
    public static short readShort(byte[] buf) {
        // Big-endian order: masking each byte stops sign extension, for example {0x01, 0x2C} gives
        // 300. The cast back to short makes values from 0x8000 upward negative.
        int v = ((buf[0] & 0xff) << 8) |
                ((buf[1] & 0xff) << 0);
        return (short) v;
    }

    /*
     * short转byte[]
     */
    public static byte[] shortToBytes(short n) {
        byte b[] = new byte[2];
        // Inverse of readShort, high byte first, so 300 becomes {0x01, 0x2C}.
        b[0] = (byte) (n >> 8);
        b[1] = (byte) (n >> 0);
        return b;
    }

    /*
     * int转byte[]
     */
    public static byte[] intToBytes(int n) {
        // Inverse of readInt, high byte first; build uses it for the seq field at bytes 3-6.
        byte b[] = new byte[4];
        b[0] = (byte) (n >> 24);
        b[1] = (byte) (n >> 16);
        b[2] = (byte) (n >> 8);
        b[3] = (byte) (n >> 0);
        return b;
    }

    public String commandName(int cmd) {
        // Branches are checked in order and the first match wins, so 9 and -119 get the
        // push_mobile labels; any unlisted value yields "unknown".
        String command = "unknown";
        if (cmd == 1)
            command = "heartbeat_req";
        else if (cmd == -127)
            command = "heartbeat_resp";
        else if (cmd == 2)
            command = "mobile_registe_req";
        else if (cmd == -126)
            command = "mobile_registe_resp";
        else if (cmd == 6)
            command = "box_registe_req";
        else if (cmd == -122)
            command = "box_registe_resp";
        else if (cmd == 3)
            command = "unregiste_req";
        else if (cmd == -125)
            command = "unregiste_resp";
        else if (cmd == 9)
            command = "push_mobile_req";
        else if (cmd == -119)
            command = "push_mobile_resp";
        else if (cmd == 9)
            command = "push_dev_req";
        else if (cmd == -119)
            command = "push_dev_resp";
        else if (cmd == 10)
            command = "mobile_cmd_req";
        else if (cmd == -118)
            command = "mobile_cmd_resp";
        return command;
    }

}
