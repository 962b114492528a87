/*
 * Stand-in for Tencent IM SDK (com.tencent.imsdk.v2), a cloud service client that can't run here:
 * conversations and messages live on the server stand-in (stubs/server, Im.* services).
 */
package com.tencent.imsdk.v2;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {

    final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.add(listener);
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        V2TIMManager.getInstance().call("Im.markRead", "&conversationID=" + V2TIMManager.enc("c2c_" + userID), V2TIMManager.done(callback));
    }

    public void markAllMessageAsRead(V2TIMCallback callback) {
        V2TIMManager.getInstance().call("Im.markRead", "", V2TIMManager.done(callback));
    }

    /** The newest count messages, newest first (lastMsg: paging, always null here). */
    public void getC2CHistoryMessageList(String userID, final int count, final V2TIMMessage lastMsg, final V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager.getInstance().call("Im.getMessages", "&userID=" + V2TIMManager.enc(userID), new V2TIMConversationManager.Relay<List<V2TIMMessage>>(callback) {
            @Override
            public void onSuccess(JSONArray info) {
                List<V2TIMMessage> list = new ArrayList<>();
                for (int i = info.size() - 1; i >= 0 && list.size() < count; i--) {
                    list.add(new V2TIMMessage(info.getJSONObject(i)));
                }
                callback.onSuccess(list);
            }
        });
    }
}
