/*
 * Encodes and decodes the UDP frame shared by requests and replies: a fixed 10-byte header
 * followed by a UTF-8 JSON payload. Senders build a subclass and call getBytes(), which runs
 * encode(). Receivers pass the raw datagram to decode(), which returns the INVALID_PACKET sentinel
 * for short or length-mismatched data. Multi-byte fields are big-endian, and bit 0x80 of the type
 * marks a response.
 */
package com.elroro.airkiss.udp;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class Packet {
	@SuppressWarnings("unused")
	private static final String TAG = "Packet";

	/**
	 * Shared by every packet; starts at 1 and is handed out by generateSequence().
	 */
	private static int mNextSequence = 1;
	private static final String CHARSET = "utf-8";
	/**
	 * Returned by decode() on bad input; callers compare against it by identity.
	 */
	public static final Packet INVALID_PACKET = new Packet(0, 0, "INVALID PACKET");
	
	public static final byte PACKET_HEAD = (byte) 0xfa;
	public static final byte PACKET_VERSION = 0x01;
	/**
	 * Holds a sign-extended byte once decoded or marked as a response, so 0xb1 is stored as -79
	 * and still equals PacketType.HUB_INFO_RESP.
	 */
	protected int type;
	protected int sequence;
	protected int ret; // 返回码
	protected String content; // frame内容 JSON格式

	protected Packet() {
	}

	protected Packet(int type, int sequence, String content) {
		this(type, sequence, 0, content);
	}

	protected Packet(int type, int sequence, int ret, String content) {
		this.type = type;
		this.sequence = sequence;
		this.ret = ret;
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public int getSequence() {
		return sequence;
	}

	public int getRet() {
		return ret;
	}

	public String getContent() {
		return content;
	}

	public boolean isResponse() {
		// Also works on sign-extended values: -79 & 0x80 is nonzero.
		return (type & 0x80) != 0;
	}

	/**
	 * 设置/取消 是否为响应
	 */
	public void setResponse(boolean isResponse) {
		if (isResponse) {
			// The cast back to byte keeps type consistent with decoded values: 0x31 becomes -79.
			type = (byte) (type | 0x80);
		} else {
			type &= 0x7f;
		}
	}

	public byte[] getBytes() {
		return encode(type, sequence, ret, content);
	}

	/**
	 * Synchronized because the increment is a read-modify-write on a shared counter.
	 */
	public static synchronized int generateSequence() {
		return mNextSequence++;
	}

	public static Packet decode(byte[] data) {
		if (data == null || data.length < 10) {
			Log.e("Packet", "decode() packet data length < 10");
			return Packet.INVALID_PACKET;
		}

		byte[] byteArray = new byte[2];
		// Bytes 7 and 8 hold the payload length, and the frame must be exactly that plus 10 bytes,
		// so a 2-byte payload means a 12-byte frame.
		System.arraycopy(data, 7, byteArray, 0, 2);
		short contentLen = net_byte2short(byteArray);
		if (data.length != contentLen + 10) {
			return Packet.INVALID_PACKET;
		}

		Packet frame = new Packet();
		// 协议
		frame.type = data[2];
		// 包序号
		byteArray = new byte[4];
		System.arraycopy(data, 3, byteArray, 0, 4);
		frame.sequence = packetBytes2int(byteArray);
		// 返回码
		frame.ret = data[9];

		// With an empty payload, content stays null.
		if (contentLen > 0) {
			byte[] realData = new byte[contentLen];
			System.arraycopy(data, 10, realData, 0, contentLen);

			String content;
			try {
				content = new String(realData, CHARSET);
			} catch (UnsupportedEncodingException e) {
				content = "";
			}
			frame.content = content;
		}

		return frame;
	}

	public static byte[] encode(int type, int sequence, String content) {
		return encode(type, sequence, 0, content);
	}

	public static byte[] encode(int type, int sequence, int ret, String content) {
		// Null or empty content encodes as a zero-length payload.
		if (TextUtils.isEmpty(content)) {
			return encode(type, sequence, ret, new byte[0]);
		}

		byte[] data;
		try {
			data = content.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			data = new byte[0];
		}

		return encode(type, sequence, ret, data);
	}

	public static byte[] encode(int type, int sequence, int ret, byte[] data) {
		int contentLen = data != null ? data.length : 0;
		// 包头(2) + 协议(1) + 包序号(4) + 长度(2) + 返回码(1) + 有效载荷
		byte[] frame = new byte[contentLen + 10];
		// pos moves past each field and ends at 10, where the payload starts.
		int pos = 0;

		// 包头
		frame[pos++] = PACKET_HEAD;
		frame[pos++] = PACKET_VERSION;
		// 协议
		frame[pos++] = (byte) type;
		// 包序号(大端)
		byte[] byteBuf = int2packetBytes(sequence);
		System.arraycopy(byteBuf, 0, frame, pos, byteBuf.length);
		pos += byteBuf.length;

		// 长度(大端)
		byteBuf = short2packetBytes((short) contentLen);
		System.arraycopy(byteBuf, 0, frame, pos, byteBuf.length);
		pos += byteBuf.length;

		// 返回码
		frame[pos++] = (byte) ret;

		if (contentLen > 0) {
			System.arraycopy(data, 0, frame, pos, contentLen);
		}

		return frame;
	}

	private static int packetBytes2int(byte[] data) {
		// Masking with 0xff stops negative bytes from sign-extending: bytes 00 00 00 ff give 255,
		// not -1.
		return (0xff & data[0]) << 24
				| (0xff & data[1]) << 16
				| (0xff & data[2]) << 8
				| (0xff & data[3]) << 0;
	}

	public static short net_byte2short(byte[] data) {
		return (short) ((0xff & data[0]) << 8 | (0xff & data[1]) << 0);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Packet [type=")
				.append(type).append(", sequence=")
				.append(sequence).append(", ret=")
				.append(ret).append(", content=")
				.append(content).append("]");
		return sb.toString();
	}

	private static byte[] int2packetBytes(int value) {
		byte[] buf = new byte[4];
		// Highest byte first, the inverse of packetBytes2int: 258 gives 00 00 01 02.
		buf[0] = (byte) (value >> 24);
		buf[1] = (byte) (value >> 16);
		buf[2] = (byte) (value >> 8);
		buf[3] = (byte) (value >> 0);
		return buf;
	}

	private static byte[] short2packetBytes(short value) {
		byte[] buf = new byte[2];
		buf[0] = (byte) (value >> 8);
		buf[1] = (byte) (value >> 0);
		return buf;
	}

}
