/*
 * Builds the HUB_INFO_REQ packet that asks a device of the given type for its chip ID and product
 * code, nesting dev_type under cmd_content in the JSON payload.
 */
package com.elroro.airkiss.udp;

import org.json.JSONObject;

/**
 * 查询设备芯片ID和产品码的UDP请求数据包
 */
public class HubInfoReqPacket extends Packet {
    @SuppressWarnings("unused")
    private static final String TAG = "HubInfoReqPacket";

    public HubInfoReqPacket(int devType) {
        // 协议
        type = PacketType.HUB_INFO_REQ;

        // 唯一包序号
        sequence = generateSequence();

        // 协议内容(JSON)
        content = "";

        JSONObject object = new JSONObject();
        try {
            object.put("cmd_type", "qry");
            object.put("cmd", "qry_chip_id");

            JSONObject cmdContent = new JSONObject();
            cmdContent.put("dev_type", devType);
            object.put("cmd_content", cmdContent);

            // If building the JSON throws, content stays empty and the packet carries no payload.
            content = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
