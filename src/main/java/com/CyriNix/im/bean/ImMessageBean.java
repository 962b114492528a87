/*
 * Wraps one Tencent IM message in a bean; the raw message is fixed at construction and exposed
 * through a getter.
 */
package com.CyriNix.im.bean;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * 一条聊天消息
 */
public class ImMessageBean {

    private final V2TIMMessage timRawMessage;

    public ImMessageBean(V2TIMMessage timRawMessage) {
        this.timRawMessage = timRawMessage;
    }

    public V2TIMMessage getTimRawMessage() {
        return timRawMessage;
    }
}
