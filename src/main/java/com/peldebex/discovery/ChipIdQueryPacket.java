/*
 * Builds a type 0x31 query packet whose JSON content asks for the chip id of a given product type,
 * numbered from the shared Packet sequence counter.
 */
package com.peldebex.discovery;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 芯片号查询包
 */
public class ChipIdQueryPacket extends Packet {

    public ChipIdQueryPacket(int dev_type) throws JSONException {
        super();
        this.type = (byte) 0x31;
        this.sequence = nextSequence();
        this.content = "";
        // 封装json序列化数据
        JSONObject root = new JSONObject();
        root.put("cmd_type", "qry");
        root.put("cmd", "qry_chip_id");
        JSONObject cmdContent = new JSONObject();
        cmdContent.put("dev_type", dev_type);// 产品类型
        root.put("cmd_content", cmdContent);
        // For dev_type 3 the content is
        // {"cmd_type":"qry","cmd":"qry_chip_id","cmd_content":{"dev_type":3}}.
        this.content = root.toString();
    }
}
