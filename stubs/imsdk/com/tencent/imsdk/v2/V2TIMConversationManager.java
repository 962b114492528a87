/*
 * Stand-in for Tencent IM SDK (com.tencent.imsdk.v2), a cloud service client that can't run here:
 * conversations and messages live on the server stand-in (stubs/server, Im.* services).
 */
package com.tencent.imsdk.v2;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMConversationManager {

    final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMConversationManager() {
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        listeners.add(listener);
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        listeners.remove(listener);
    }

    /** Pinned first, then by last message, newest first; count of them from index nextSeq. */
    public void getConversationList(final long nextSeq, final int count, final V2TIMValueCallback<V2TIMConversationResult> callback) {
        V2TIMManager.getInstance().call("Im.getConversationList", "", new Relay<V2TIMConversationResult>(callback) {
            @Override
            public void onSuccess(JSONArray info) {
                List<V2TIMConversation> list = new ArrayList<>();
                int end = (int) Math.min(info.size(), nextSeq + count);
                for (int i = (int) nextSeq; i < end; i++) {
                    list.add(new V2TIMConversation(info.getJSONObject(i)));
                }
                callback.onSuccess(new V2TIMConversationResult(list));
            }
        });
    }

    public void getConversation(String conversationID, final V2TIMValueCallback<V2TIMConversation> callback) {
        V2TIMManager.getInstance().call("Im.getConversation", "&conversationID=" + V2TIMManager.enc(conversationID), new Relay<V2TIMConversation>(callback) {
            @Override
            public void onSuccess(JSONArray info) {
                callback.onSuccess(new V2TIMConversation(info.getJSONObject(0)));
            }
        });
    }

    /** Deletes the conversations with their messages (the store keeps no conversation-less messages). */
    public void deleteConversationList(List<String> conversationIDList, boolean clearMessage, final V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        V2TIMManager.getInstance().call("Im.deleteConversations", "&conversationIDs=" + V2TIMManager.enc(String.join(",", conversationIDList)), new Relay<List<V2TIMConversationOperationResult>>(callback) {
            @Override
            public void onSuccess(JSONArray info) {
                List<V2TIMConversationOperationResult> list = new ArrayList<>();
                for (int i = 0; i < info.size(); i++) {
                    list.add(new V2TIMConversationOperationResult());
                }
                V2TIMManager.getInstance().pollNow();
                callback.onSuccess(list);
            }
        });
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        V2TIMManager.getInstance().call("Im.pinConversation", "&conversationID=" + V2TIMManager.enc(conversationID) + "&pinned=" + (isPinned ? 1 : 0), V2TIMManager.done(callback));
    }

    public void getTotalUnreadMessageCount(final V2TIMValueCallback<Long> callback) {
        V2TIMManager.getInstance().call("Im.getConversationList", "", new Relay<Long>(callback) {
            @Override
            public void onSuccess(JSONArray info) {
                long sum = 0;
                for (int i = 0; i < info.size(); i++) {
                    sum += info.getJSONObject(i).getIntValue("unreadCount");
                }
                callback.onSuccess(sum);
            }
        });
    }

    /** Hands an error on to the caller's callback. */
    abstract static class Relay<T> implements V2TIMValueCallback<JSONArray> {

        private final V2TIMValueCallback<T> callback;

        Relay(V2TIMValueCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onError(int code, String desc) {
            callback.onError(code, desc);
        }
    }
}
