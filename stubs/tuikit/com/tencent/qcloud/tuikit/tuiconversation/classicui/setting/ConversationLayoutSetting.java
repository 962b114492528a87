/*
 * Stand-in for Tencent TUIKit's TUIConversation (com.tencent.qcloud.tuikit.tuiconversation), not served:
 * a small working conversation list on the imsdk stand-in, with the members the app calls.
 */
package com.tencent.qcloud.tuikit.tuiconversation.classicui.setting;

import com.tencent.qcloud.tuikit.tuiconversation.classicui.widget.ConversationLayout;

/** The app's look of the list. */
public class ConversationLayoutSetting {

    public static void customizeConversation(ConversationLayout layout) {
        layout.getConversationList().getAdapter().setItemTopTextSize(15);
    }
}
