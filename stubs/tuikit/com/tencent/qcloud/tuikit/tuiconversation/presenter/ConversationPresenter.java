/*
 * Stand-in for Tencent TUIKit's TUIConversation (com.tencent.qcloud.tuikit.tuiconversation), not served:
 * a small working conversation list on the imsdk stand-in, with the members the app calls.
 */
package com.tencent.qcloud.tuikit.tuiconversation.presenter;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationOperationResult;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.classicui.widget.ConversationListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the conversation list from the IM and keeps it current. The system conversation
 * (administrator) has its own row in the app, so it is left out of the list and its unread count
 * is reported apart.
 */
public class ConversationPresenter {

    public static final int SHOW_ALL = 1;
    public static final int SHOW_UNREAD = 2;
    private static final String SYSTEM_USER = "administrator";

    public interface UnreadListener {

        void onUnreadCountChanged(int sum);

        void onSysUnreadCountChanged(int sum);
    }

    private int showType;
    private final List<ConversationInfo> list = new ArrayList<>();
    private final Map<String, Integer> onlineStatus = new HashMap<>();
    private ConversationListAdapter adapter;
    private UnreadListener unreadListener;
    private V2TIMConversationListener conversationListener;

    /** @param showType SHOW_ALL or SHOW_UNREAD (only conversations with unread messages) */
    public ConversationPresenter(int showType) {
        this.showType = showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setUnreadListener(UnreadListener unreadListener) {
        this.unreadListener = unreadListener;
    }

    public void setAdapter(ConversationListAdapter adapter) {
        this.adapter = adapter;
    }

    /** Reloads the list whenever the IM says conversations changed. */
    public void setConversationListener() {
        conversationListener = new V2TIMConversationListener() {
            @Override
            public void onConversationChanged(List<V2TIMConversation> conversationList) {
                loadConversation();
            }
        };
        V2TIMManager.getConversationManager().addConversationListener(conversationListener);
    }

    public void destroy() {
        if (conversationListener != null) {
            V2TIMManager.getConversationManager().removeConversationListener(conversationListener);
        }
    }

    public void loadConversation() {
        V2TIMManager.getConversationManager().getConversationList(0, Integer.MAX_VALUE, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                list.clear();
                int sum = 0;
                int sys = 0;
                for (V2TIMConversation c : result.getConversationList()) {
                    if (SYSTEM_USER.equals(c.getUserID())) {
                        sys = c.getUnreadCount();
                        continue;
                    }
                    sum += c.getUnreadCount();
                    if (showType == SHOW_UNREAD && c.getUnreadCount() == 0) {
                        continue;
                    }
                    ConversationInfo info = ConversationInfo.from(c);
                    Integer status = onlineStatus.get(info.getId());
                    info.setOnlineStatus(status == null ? ConversationInfo.STATUS_UNKNOWN : status);
                    list.add(info);
                }
                if (adapter != null) {
                    adapter.setDataSource(list);
                }
                if (unreadListener != null) {
                    unreadListener.onUnreadCountChanged(sum);
                    unreadListener.onSysUnreadCountChanged(sys);
                }
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    public List<ConversationInfo> getConversationList() {
        return list;
    }

    /** The app's online status of each user id, shown on the rows. */
    public void updateOnlineStatus(Map<String, Integer> statusMap) {
        onlineStatus.putAll(statusMap);
        for (ConversationInfo info : list) {
            Integer status = statusMap.get(info.getId());
            if (status != null) {
                info.setOnlineStatus(status);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Pins the conversation, or unpins it when pinned. */
    public void setConversationTop(final ConversationInfo info, final IUIKitCallback<Void> callback) {
        final boolean top = !info.isTop();
        V2TIMManager.getConversationManager().pinConversation(info.getConversationId(), top, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                info.setTop(top);
                loadConversation();
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError("TUIConversation", code, desc);
                }
            }
        });
    }

    public void deleteConversation(final ConversationInfo info) {
        V2TIMManager.getConversationManager().deleteConversationList(Collections.singletonList(info.getConversationId()), true,
                new V2TIMValueCallback<List<V2TIMConversationOperationResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMConversationOperationResult> results) {
                        loadConversation();
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
    }

    /** Marks the folded conversations read. */
    public void clearUnreadStatusOfFoldItem() {
        for (ConversationInfo info : list) {
            if (info.isMarkFold() && info.getUnRead() > 0) {
                V2TIMManager.getMessageManager().markC2CMessageAsRead(info.getId(), null);
            }
        }
    }
}
