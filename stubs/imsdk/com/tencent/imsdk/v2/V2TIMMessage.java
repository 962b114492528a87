/*
 * Stand-in for Tencent IM SDK (com.tencent.imsdk.v2), a cloud service client that can't run here:
 * conversations and messages live on the server stand-in (stubs/server, Im.* services).
 */
package com.tencent.imsdk.v2;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public class V2TIMMessage {

    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;

    private final String sender;
    private final long timestamp;
    private V2TIMTextElem textElem;
    private V2TIMCustomElem customElem;

    /** From the server's message {msgID, sender, time, elem: text|custom, text, data}. */
    V2TIMMessage(JSONObject o) {
        sender = o.getString("sender");
        timestamp = o.getLongValue("time");
        if ("custom".equals(o.getString("elem"))) {
            customElem = new V2TIMCustomElem(o.getString("data").getBytes(StandardCharsets.UTF_8));
        } else {
            textElem = new V2TIMTextElem(o.getString("text"));
        }
    }

    public String getSender() {
        return sender;
    }

    /** Seconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public int getElemType() {
        return textElem != null ? V2TIM_ELEM_TYPE_TEXT : customElem != null ? V2TIM_ELEM_TYPE_CUSTOM : V2TIM_ELEM_TYPE_NONE;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }
}
