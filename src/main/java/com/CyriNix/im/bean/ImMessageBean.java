package com.CyriNix.im.bean;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * 一条聊天消息
 */
public class ImMessageBean {

    private final String uid;
    private final V2TIMMessage timRawMessage;

    public ImMessageBean(String uid, V2TIMMessage timRawMessage) {
        this.uid = uid;
        this.timRawMessage = timRawMessage;
    }

    /**
     * 发送者
     */
    public String getUid() {
        return uid;
    }

    public V2TIMMessage getTimRawMessage() {
        return timRawMessage;
    }
}
