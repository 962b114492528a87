/*
 * Stand-in for Tencent TUIKit's TUICore (com.tencent.qcloud.tuicore), not served: the members the app calls.
 */
package com.tencent.qcloud.tuicore;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.Map;

/**
 * Calls between TUIKit components by name. Here only the chat component's getDisplayString:
 * the text a message shows in a list (HTML-escaped, as the chat component gives it).
 */
public class TUICore {

    public static final String UNSUPPORTED_CUSTOM = "不支持的自定义消息";

    public static Object callService(String serviceName, String method, Map<String, Object> param) {
        if ("TUIChatService".equals(serviceName) && "getDisplayString".equals(method)) {
            V2TIMMessage msg = param == null ? null : (V2TIMMessage) param.get("v2TIMMessage");
            if (msg == null) {
                return null;
            }
            if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                return TextUtils.htmlEncode(msg.getTextElem().getText());
            }
            return msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM ? UNSUPPORTED_CUSTOM : null;
        }
        return null;
    }
}
