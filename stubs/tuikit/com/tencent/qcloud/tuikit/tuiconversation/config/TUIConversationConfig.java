/*
 * Stand-in for Tencent TUIKit's TUIConversation (com.tencent.qcloud.tuikit.tuiconversation), not served:
 * a small working conversation list on the imsdk stand-in, with the members the app calls.
 */
package com.tencent.qcloud.tuikit.tuiconversation.config;

public class TUIConversationConfig {

    private static final TUIConversationConfig sInstance = new TUIConversationConfig();

    public static TUIConversationConfig getInstance() {
        return sInstance;
    }

    /** The IM's own presence on each row: the IM stand-in keeps none, so nothing shows for it (rows show the app's status given to updateOnlineStatus). */
    public void setShowUserStatus(boolean showUserStatus) {
    }
}
