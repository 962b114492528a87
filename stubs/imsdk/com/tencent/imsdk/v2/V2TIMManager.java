/*
 * Stand-in for Tencent IM SDK (com.tencent.imsdk.v2), a cloud service client that can't run here:
 * conversations and messages live on the server stand-in (stubs/server, Im.* services).
 */
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's entry. After login a poller asks the server every second (and at once after a change
 * this client made) for what is new since the last answer: new messages go to the advanced message
 * listeners, changed conversations and the total unread count to the conversation listeners, on
 * the main thread.
 */
public class V2TIMManager {

    private static final V2TIMManager sInstance = new V2TIMManager();
    private static final V2TIMConversationManager sConversationManager = new V2TIMConversationManager();
    private static final V2TIMMessageManager sMessageManager = new V2TIMMessageManager();
    private static final ExecutorService sIo = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "imsdk");
        t.setDaemon(true);
        return t;
    });
    private static Handler sMain;

    private String mUserID;
    private String mUserSig;
    private volatile int mSession;
    private long mAfter;
    private long mUnread = -1;

    public static V2TIMManager getInstance() {
        return sInstance;
    }

    public static V2TIMConversationManager getConversationManager() {
        return sConversationManager;
    }

    public static V2TIMMessageManager getMessageManager() {
        return sMessageManager;
    }

    /** Signs in (the stand-in takes the app token as userSig) and starts receiving. */
    public void login(String userID, String userSig, final V2TIMCallback callback) {
        final int session;
        synchronized (this) {
            mUserID = userID;
            mUserSig = userSig;
            session = ++mSession;
            mUnread = -1;
        }
        call("Im.poll", "&after=" + Long.MAX_VALUE, new V2TIMValueCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray info) {
                synchronized (V2TIMManager.this) {
                    mAfter = info.getJSONObject(0).getLongValue("seq");
                }
                Thread t = new Thread(() -> {
                    while (session == mSession) {
                        poll(session);
                        synchronized (V2TIMManager.this) {
                            try {
                                V2TIMManager.this.wait(1000);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }, "imsdk-poll");
                t.setDaemon(true);
                t.start();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        });
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        call("Im.setSelfInfo", "&nickname=" + enc(info.nickName) + "&faceUrl=" + enc(info.faceUrl), done(callback));
    }

    /** Asks the server now for what changed (after a change made by this client). */
    synchronized void pollNow() {
        notifyAll();
    }

    private void poll(final int session) {
        sIo.execute(() -> {
            final JSONObject o;
            try {
                o = request("Im.poll", "&after=" + mAfter).getJSONArray("info").getJSONObject(0);
            } catch (Exception e) {
                return;
            }
            synchronized (this) {
                if (session != mSession) {
                    return;
                }
                mAfter = o.getLongValue("seq");
            }
            main().post(() -> {
                if (session != mSession) {
                    return;
                }
                for (Object m : o.getJSONArray("msgs")) {
                    V2TIMMessage msg = new V2TIMMessage((JSONObject) m);
                    for (V2TIMAdvancedMsgListener l : sMessageManager.listeners) {
                        l.onRecvNewMessage(msg);
                    }
                }
                List<V2TIMConversation> changed = new ArrayList<>();
                for (Object c : o.getJSONArray("convs")) {
                    changed.add(new V2TIMConversation((JSONObject) c));
                }
                long unread = o.getLongValue("unread");
                boolean unreadChanged = unread != mUnread;
                mUnread = unread;
                for (V2TIMConversationListener l : sConversationManager.listeners) {
                    if (!changed.isEmpty()) {
                        l.onConversationChanged(changed);
                    }
                    if (unreadChanged) {
                        l.onTotalUnreadMessageCountChanged(unread);
                    }
                }
            });
        });
    }

    /** Calls an Im.* service of the server for the signed-in user; the reply's info on the main thread. */
    void call(final String service, final String params, final V2TIMValueCallback<JSONArray> callback) {
        sIo.execute(() -> {
            int code;
            String msg;
            JSONArray info = null;
            try {
                JSONObject data = request(service, params);
                code = data.getIntValue("code");
                msg = data.getString("msg");
                info = data.getJSONArray("info");
            } catch (Exception e) {
                code = 6017;
                msg = "网络错误: " + e;
            }
            final int c = code;
            final String m = msg;
            final JSONArray i = info;
            main().post(() -> {
                if (c == 0) {
                    callback.onSuccess(i);
                } else {
                    callback.onError(c, m);
                }
            });
        });
    }

    private JSONObject request(String service, String params) throws Exception {
        if (mUserID == null) {
            throw new IllegalStateException("not logged in");
        }
        // The IM cloud here is the server stand-in, at the app's own server setting.
        String server = (String) Class.forName("com.CyriNix.common.CommonAppConfig").getField("HOST").get(null);
        String url = server + "/api/public/?service=" + service + "&uid=" + enc(mUserID) + "&token=" + enc(mUserSig) + params;
        try (InputStream in = new URL(url).openStream()) {
            JSONObject body = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (body.getIntValue("ret") != 200) {
                throw new IllegalStateException(body.getString("msg"));
            }
            return body.getJSONObject("data");
        }
    }

    static V2TIMValueCallback<JSONArray> done(final V2TIMCallback callback) {
        return new V2TIMValueCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray info) {
                sInstance.pollNow();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        };
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private static synchronized Handler main() {
        if (sMain == null) {
            sMain = new Handler(Looper.getMainLooper());
        }
        return sMain;
    }
}
