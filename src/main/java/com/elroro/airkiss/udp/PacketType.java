/*
 * Frame type codes; the reply code is the request code with 0x80 set.
 */
package com.elroro.airkiss.udp;

public class PacketType {
	/** 设备芯片ID和产品码请求 */
	public static final byte HUB_INFO_REQ = 0x31;
	/** 设备芯片ID和产品码应答 */
	public static final byte HUB_INFO_RESP = (byte) 0xb1;
}
