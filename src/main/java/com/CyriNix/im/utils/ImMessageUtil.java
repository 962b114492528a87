/*
 * Wraps the Tencent IM V2 SDK in a lazy singleton whose constructor registers a new-message
 * listener and an unread-total listener. Messages from administrator are sorted by the method
 * field of their custom JSON payload into follow, comment, praise or other system notices. Each of
 * those sets a preference flag and posts an EventBus event; messages from any other sender post
 * ImUserMsgEvent. The remaining methods log in, mark messages read, query the unread total and
 * load recent chat history, logging SDK errors through logError.
 */
package com.CyriNix.im.utils;

import com.CyriNix.common.CommonAppConfig;
import com.CyriNix.common.interfaces.CommonCallback;
import com.CyriNix.common.utils.L;
import com.CyriNix.common.utils.SpUtil;
import com.CyriNix.im.bean.ImMessageBean;
import com.CyriNix.im.event.CommendMsgEvent;
import com.CyriNix.im.event.FollowMsgEvent;
import com.CyriNix.im.event.ImUserMsgEvent;
import com.CyriNix.im.event.StartMsgEvent;
import com.CyriNix.im.event.SystemMsgEvent;
import com.CyriNix.im.interfaces.AllUnReadMsgCountCallback;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * IM 消息：登录、未读数、已读、历史消息；收到新消息时置红点标记并发事件
 */
public class ImMessageUtil {

    //系统消息、关注、评论、点赞通知的发送者
    public static final String SYSTEM_ID = "administrator";

    private static ImMessageUtil sInstance;
    /**
     * A single slot: each setUnReadCountCallback call replaces the previous callback, and null
     * stops the push updates.
     */
    private AllUnReadMsgCountCallback mUnReadCountCallback;

    private ImMessageUtil() {
        // The listeners are added in the private constructor, so they are registered once, when
        // getInstance first creates the instance.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                onNewMessage(msg);
            }
        });
        V2TIMManager.getConversationManager().addConversationListener(new V2TIMConversationListener() {
            @Override
            public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {
                if (mUnReadCountCallback != null) {
                    // The long total is passed on as a string, so 12 becomes "12".
                    mUnReadCountCallback.onCallback(String.valueOf(totalUnreadCount));
                }
            }
        });
    }

    public static ImMessageUtil getInstance() {
        if (sInstance == null) {
            synchronized (ImMessageUtil.class) {
                if (sInstance == null) {
                    sInstance = new ImMessageUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 登录 IM（userSig 用登录 token）
     */
    public void loginImClient(String uid) {
        // Login errors are only logged; the caller is not told whether login succeeded.
        V2TIMManager.getInstance().login(uid, CommonAppConfig.getInstance().getToken(), logError("IM 登录失败"));
    }

    /**
     * 全部未读数变化时回调
     */
    public void setUnReadCountCallback(AllUnReadMsgCountCallback callback) {
        mUnReadCountCallback = callback;
    }

    /**
     * 新消息：系统通知里的关注、评论、点赞与其他系统消息各自置标记并发事件，私信发 ImUserMsgEvent
     */
    private void onNewMessage(V2TIMMessage msg) {
        // Any sender other than SYSTEM_ID counts as a private message, whatever the message type.
        if (!SYSTEM_ID.equals(msg.getSender())) {
            EventBus.getDefault().post(new ImUserMsgEvent());
            return;
        }
        String method = null;
        // Only custom messages with a custom element are parsed. Text and other types leave method
        // null and fall to the general system branch.
        if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM && msg.getCustomElem() != null) {
            try {
                // The payload bytes are decoded as UTF-8 JSON, such as {"method":"follow"}. A
                // parse error is logged and also leaves method null.
                JSONObject obj = JSON.parseObject(new String(msg.getCustomElem().getData(), StandardCharsets.UTF_8));
                method = obj == null ? null : obj.getString("method");
            } catch (Exception e) {
                L.e("自定义消息解析失败 " + e.getMessage());
            }
        }
        if ("follow".equals(method)) {
            // Each branch stores true under its own preference key and posts the matching event.
            // Praise uses the key startMsg and StartMsgEvent.
            SpUtil.getInstance().setBooleanValue("followMsg", true);
            EventBus.getDefault().post(new FollowMsgEvent());
        } else if ("comment".equals(method)) {
            SpUtil.getInstance().setBooleanValue("commendMsg", true);
            EventBus.getDefault().post(new CommendMsgEvent());
        } else if ("praise".equals(method)) {
            SpUtil.getInstance().setBooleanValue("startMsg", true);
            EventBus.getDefault().post(new StartMsgEvent());
        } else {
            // Any other method value, including none, is treated as a general system message.
            SpUtil.getInstance().setBooleanValue("hasSystemMsg", true);
            EventBus.getDefault().post(new SystemMsgEvent());
        }
    }

    /**
     * 与某人的消息全部已读，refresh 时完成后发 ImUserMsgEvent 刷新消息页
     */
    public void markAllMessagesAsRead(String toUid, final boolean refresh) {
        V2TIMManager.getMessageManager().markC2CMessageAsRead(toUid, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // Without refresh, success is silent; errors are only logged in either case.
                if (refresh) {
                    EventBus.getDefault().post(new ImUserMsgEvent());
                }
            }

            @Override
            public void onError(int code, String desc) {
                L.e("标记已读失败 " + code + " " + desc);
            }
        });
    }

    /**
     * 所有会话全部已读
     */
    public void markAllConversationAsRead() {
        V2TIMManager.getMessageManager().markAllMessageAsRead(logError("全部已读失败"));
    }

    public void getAllUnReadMsgCount(final AllUnReadMsgCountCallback callback) {
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long count) {
                // A one-off query, unlike the listener path. On error the failure is only logged
                // and the callback is never called.
                callback.onCallback(String.valueOf(count));
            }

            @Override
            public void onError(int code, String desc) {
                L.e("未读数获取失败 " + code + " " + desc);
            }
        });
    }

    /**
     * 与某人最近的消息，按时间先后；失败回调 null
     */
    public void getChatMessageList(String toUid, final CommonCallback<List<ImMessageBean>> callback) {
        // Loads at most 20 messages; a null last message means the page starts from the newest
        // message.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(toUid, 20, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> msgs) {
                List<ImMessageBean> list = new ArrayList<>();
                // The SDK returns messages newest first, so the list is built in reverse: [m3, m2,
                // m1] becomes [m1, m2, m3].
                for (int i = msgs.size() - 1; i >= 0; i--) {
                    list.add(new ImMessageBean(msgs.get(i)));
                }
                callback.callback(list);
            }

            @Override
            public void onError(int code, String desc) {
                // On error the callback receives null rather than an empty list.
                callback.callback(null);
            }
        });
    }

    /**
     * Shared callback for calls whose success needs no action. Success is ignored, and errors are
     * logged with the given label, code and description.
     */
    private static V2TIMCallback logError(final String what) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
                L.e(what + " " + code + " " + desc);
            }
        };
    }
}
