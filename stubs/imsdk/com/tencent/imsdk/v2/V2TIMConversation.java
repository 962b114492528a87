/*
 * Stand-in for Tencent IM SDK (com.tencent.imsdk.v2), a cloud service client that can't run here:
 * conversations and messages live on the server stand-in (stubs/server, Im.* services).
 */
package com.tencent.imsdk.v2;

import com.alibaba.fastjson.JSONObject;

public class V2TIMConversation {

    private final String conversationID;
    private final String userID;
    private final String showName;
    private final String faceUrl;
    private final int unreadCount;
    private final boolean pinned;
    private final V2TIMMessage lastMessage;

    V2TIMConversation(JSONObject o) {
        conversationID = o.getString("conversationID");
        userID = o.getString("userID");
        showName = o.getString("showName");
        faceUrl = o.getString("faceUrl");
        unreadCount = o.getIntValue("unreadCount");
        pinned = o.getBooleanValue("pinned");
        lastMessage = o.getJSONObject("lastMessage") == null ? null : new V2TIMMessage(o.getJSONObject("lastMessage"));
    }

    public String getConversationID() {
        return conversationID;
    }

    public String getUserID() {
        return userID;
    }

    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isPinned() {
        return pinned;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }
}
