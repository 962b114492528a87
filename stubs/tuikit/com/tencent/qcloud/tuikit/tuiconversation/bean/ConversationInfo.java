/*
 * Stand-in for Tencent TUIKit's TUIConversation (com.tencent.qcloud.tuikit.tuiconversation), not served:
 * a small working conversation list on the imsdk stand-in, with the members the app calls.
 */
package com.tencent.qcloud.tuikit.tuiconversation.bean;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;

public class ConversationInfo {

    public static final int STATUS_UNKNOWN = -1;

    private String conversationId;
    private String id;
    private String title;
    private int unRead;
    private boolean top;
    private boolean markFold;
    private V2TIMMessage lastMessage;
    private int onlineStatus = STATUS_UNKNOWN;

    public static ConversationInfo from(V2TIMConversation c) {
        ConversationInfo info = new ConversationInfo();
        info.conversationId = c.getConversationID();
        info.id = c.getUserID();
        info.title = c.getShowName();
        info.unRead = c.getUnreadCount();
        info.top = c.isPinned();
        info.lastMessage = c.getLastMessage();
        return info;
    }

    public String getConversationId() {
        return conversationId;
    }

    /** The peer's user id. */
    public String getId() {
        return id;
    }

    public boolean isGroup() {
        // Always false in this stub, whatever the conversation, while TUIKit's ConversationInfo
        // reports whether the conversation is a group chat.
        return false;
    }

    public String getTitle() {
        return title;
    }

    public int getUnRead() {
        return unRead;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isMarkFold() {
        return markFold;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }
}
