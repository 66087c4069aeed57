/*
 * Defines the discovery frame: a 10-byte header (marker 0xfa, version 1, type, 4-byte sequence,
 * 2-byte content length, return code) followed by UTF-8 content, with multi-byte fields
 * big-endian. encode builds a frame from fields and toBytes encodes an instance. parse checks the
 * overall length and decodes a received frame, signalling rejection with the shared INVALID
 * instance, which callers compare by identity. nextSequence hands out increasing sequence numbers
 * under the class lock.
 */
package com.peldebex.discovery;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * 数据包: 包头(1) 版本号(1) 包类型(1) 序号(4) 内容长度(2) 返回码(1) 内容
 */
public class Packet {

    protected int type;
    protected int sequence;
    protected int ret;

    protected String content;

    /**
     * Starts at 1 and is shared by every caller in the process.
     */
    private static int sequenceCounter = 1;

    public static synchronized int nextSequence() {
        return sequenceCounter++;
    }

    protected Packet() {
    }

    protected Packet(int type, int sn, String content) {
        this(type, sn, 0, content);
    }

    protected Packet(int type, int sn, int ret, String content) {
        this.type = type;
        this.sequence = sn;
        this.ret = ret;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * Sentinel that parse returns for every frame it rejects. Compare with ==, since a real packet
     * could carry the same field values.
     */
    public static final Packet INVALID = new Packet(0, 0, "INVALID PACKET");

    public byte[] toBytes() {
        return encode(type, sequence, ret, content);
    }

    /**
     * 解析返回的数据包
     *
     * @param data 收到的数据包
     * @return 返回解析后的包对象
     */
    public static Packet parse(byte[] data) {
        // Ten bytes is the bare header; anything shorter cannot hold the length field at offsets 7
        // and 8.
        if (data == null || data.length < 10) {
            return INVALID;
        }
        final int dataLength;
        {
            byte[] dataLengBuf = new byte[2];
            System.arraycopy(data, 7, dataLengBuf, 0, 2);
            dataLength = readShort(dataLengBuf);
        }
        // The frame must be exactly header plus content, so a length field of 3 requires 13 bytes.
        // readShort yields a signed short, so a length field of 0x8000 or more becomes negative,
        // never matches, and the frame is rejected.
        if (data.length != 10 + dataLength) {
            return INVALID;
        }
        Packet packet = new Packet();
        // The type is kept as a signed byte, so 0xb1 becomes -79; ret below is read the same way.
        packet.type = data[2];
        {// 把字节数组转换为4个字节的int
            byte[] snBuf = new byte[4];
            System.arraycopy(data, 3, snBuf, 0, 4);
            packet.sequence = readInt(snBuf);
        }
        packet.ret = data[9];
        // With no content, content stays null rather than empty.
        if (dataLength > 0) {
            byte[] content = new byte[dataLength];
            System.arraycopy(data, 10, content, 0, dataLength);
            String c = "";
            try {
                // Invalid UTF-8 does not throw here; the decoder substitutes replacement
                // characters.
                c = new String(content, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            packet.content = c;
        }
        return packet;
    }


    public static byte[] encode(int type, int sn, int ret, String content) {
        // Null and empty content both encode as a zero-length body.
        if (TextUtils.isEmpty(content)) {
            return encode(type, sn, ret, new byte[0]);
        }
        byte[] c;
        try {
            c = content.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            c = new byte[0];
        }
        return encode(type, sn, ret, c);
    }

    // 编码的整个数据
    public static byte[] encode(int type, int sn, int ret, byte[] content) {
        int contentLength = 0;
        if (content != null) {
            contentLength = content.length;
        }
        // Example: type 0xb1, sn 5, ret 0 and content "ok" give 12 bytes: fa 01 b1 00 00 00 05 00
        // 02 00 6f 6b.
        final byte[] data = new byte[10 + contentLength];
        data[0] = (byte) 0xfa; // 包头
        data[1] = 1; // 版本号
        data[2] = (byte) type; // 包类型

        {// 把int值的ID，转换为4位的字节数组数据， 并写入到data
            byte[] snArr = intToBytes(sn);
            System.arraycopy(snArr, 0, data, 3, 4);
        }
        {// 内容长度的2位字节数组数据， 并写入到data
            // The cast keeps only the low 16 bits, so the length field matches the body only for
            // content under 65536 bytes, and parse reads back only lengths up to 32767.
            byte[] lengthArr = shortToBytes((short) contentLength);
            System.arraycopy(lengthArr, 0, data, 7, 2);
        }
        data[9] = (byte) ret;
        if (contentLength > 0) {
            System.arraycopy(content, 0, data, 10, contentLength);
        }
        return data;
    }

    // 把字节数组转换成为int
    private static int readInt(byte[] buff) {
        // Each shifted byte is masked because Java bytes are signed; without the mask a byte such
        // as 0xff would sign-extend into the higher bits. Example: 00 00 01 02 reads as 258.
        int result = 0;
        result |= (buff[0] << 24) & 0xff000000;
        result |= (buff[1] << 16) & 0xff0000;
        result |= (buff[2] << 8) & 0xff00;
        result |= (buff[3] << 0) & 0xff;
        return result;
    }

    /**
     * Returns a signed short, so 0x80 0x00 reads as -32768.
     */
    public static short readShort(byte[] buff) {
        short result = 0;
        result |= (buff[0] << 8) & 0xff00;
        result |= (buff[1] << 0) & 0xff;
        return result;
    }

    @Override
    public String toString() {
        return "Packet [type=" + type + ", sequence=" + sequence + ", ret=" + ret + ", content=" + content + "]";
    }

    // int转换成字节数组
    private static byte[] intToBytes(int data) {
        // Big-endian, the inverse of readInt: 258 becomes 00 00 01 02.
        byte[] result = new byte[4];
        result[0] = (byte) ((data >> 24) & 0xff);
        result[1] = (byte) ((data >> 16) & 0xff);
        result[2] = (byte) ((data >> 8) & 0xff);
        result[3] = (byte) ((data >> 0) & 0xff);
        return result;
    }

    private static byte[] shortToBytes(short data) {
        byte[] result = new byte[2];
        result[0] = (byte) ((data >> 8) & 0xff);
        result[1] = (byte) ((data >> 0) & 0xff);
        return result;
    }
}
