/*
 * Stand-in for Tencent IM SDK (com.tencent.imsdk.v2), a cloud service client that can't run here:
 * conversations and messages live on the server stand-in (stubs/server, Im.* services).
 */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMConversationResult {

    private final List<V2TIMConversation> conversationList;

    V2TIMConversationResult(List<V2TIMConversation> conversationList) {
        this.conversationList = conversationList;
    }

    public List<V2TIMConversation> getConversationList() {
        return conversationList;
    }
}
