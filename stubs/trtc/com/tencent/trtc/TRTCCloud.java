/*
 * Stand-in for Tencent LiteAVSDK's com.tencent.trtc.TRTCCloud, a native engine for devices plus
 * Tencent's cloud that can't load on a JVM. A plain engine doing the same jobs:
 * - the camera is a stand-in device: startLocalPreview starts a GL thread that calls the frame
 *   listener's onGLContextCreated, then onProcessVideoFrame 15 times a second (the encoder's fps
 *   when set) with a camera texture (1 front, 2 back) of 540x960 and an output texture (3), and
 *   onGLContextDestory when the preview stops or the cloud is destroyed. What it "renders" is a
 *   caption in the TXCloudVideoView (side, frame count, output texture);
 * - local capture sends its first audio/video frame once started in a room (muted or not: a
 *   muted stream sends silence or black, the server just sees it as off);
 * - rooms live on the app's server stand-in (Trtc.* services of stubs/server/CallServices.java),
 *   reached at the app's own server setting com.CyriNix.common.CommonAppConfig.HOST, read by
 *   reflection so the app passes nothing extra. enterRoom enters there (the userSig is checked)
 *   and reports onEnterRoom with the elapsed time; while in the room the stand-in publishes its
 *   audio/video state and polls the members every 200 ms, raising onRemoteUserEnterRoom,
 *   onUserAudioAvailable, onUserVideoAvailable, the first-frame callbacks and
 *   onRemoteUserLeaveRoom on the listener handler; exitRoom leaves and reports onExitRoom.
 */
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class TRTCCloud {
    private static final String TAG = "TRTCStandIn";
    private static final int BIG = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
    /** The stand-in camera's frame size. */
    private static final int W = 540, H = 960;
    /** The picture colours of the local camera and of a remote user. */
    private static final int LOCAL = 0xff37474f, REMOTE = 0xff1b5e20;
    /** Failed polls in a row (200 ms apart) before onConnectionLost. */
    private static final int LOST_AFTER = 15;
    private static TRTCCloud sInstance;

    private final List<TRTCCloudListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler ui = new Handler(Looper.getMainLooper());
    private volatile Handler handler = ui;
    private volatile TRTCCloudListener.TRTCVideoFrameListener frameListener;
    private volatile int fps = 15;
    private volatile boolean front = true, torch;
    private Thread camera;
    private TXCloudVideoView localView;
    // The room: the params it was entered with, the thread talking to the server, local streams.
    private TRTCCloudDef.TRTCParams room;
    private ScheduledExecutorService net;
    private boolean entered, audioStarted, audioMuted, videoMuted, sentAudio, sentVideo;
    private boolean autoRecvAudio = true;
    private int failedPolls;
    private final Map<String, Peer> peers = new LinkedHashMap<>();
    private final Map<String, Boolean> remoteAudioMuted = new HashMap<>();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();

    private static final class Peer {
        boolean audio, video, heard, seen;
    }

    private final TXDeviceManager deviceManager = new TXDeviceManager() {
        @Override
        public int switchCamera(boolean frontCamera) {
            synchronized (TRTCCloud.this) {
                if (camera == null) return -1;
                front = frontCamera;
                // The front camera has no torch.
                if (frontCamera) torch = false;
                return 0;
            }
        }

        @Override
        public boolean enableCameraTorch(boolean enable) {
            synchronized (TRTCCloud.this) {
                if (camera == null || front) return false;
                torch = enable;
                return true;
            }
        }
    };

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) sInstance = new TRTCCloud();
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sInstance == null) return;
        // Destroying leaves quietly: the listeners go first, so no event follows.
        sInstance.listeners.clear();
        sInstance.stopLocalPreview();
        sInstance.exitRoom();
        sInstance = null;
    }

    public void setListenerHandler(Handler listenerHandler) {
        handler = listenerHandler != null ? listenerHandler : ui;
    }

    public void addListener(TRTCCloudListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(TRTCCloudListener listener) {
        listeners.remove(listener);
    }

    /** Only audio matters here: without auto receive, remote audio plays after muteRemoteAudio(uid, false). */
    public synchronized void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        this.autoRecvAudio = autoRecvAudio;
    }

    /** The stand-in camera hands out 2D textures only; any other format is refused with -1. */
    public int setLocalVideoProcessListener(int pixelFormat, int bufferType, TRTCCloudListener.TRTCVideoFrameListener listener) {
        if (pixelFormat != TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D || bufferType != TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE) {
            return -1;
        }
        frameListener = listener;
        return 0;
    }

    /** The stand-in draws a caption, not pixels: fill and mirror have nothing to act on. */
    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        if (param != null && param.videoFps > 0) fps = param.videoFps;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    // ---- the stand-in camera ----

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        synchronized (this) {
            front = frontCamera;
            localView = view;
            if (camera == null) {
                camera = new Thread(this::runCamera, "TRTC-GL");
                camera.start();
            }
        }
        publish();
    }

    public void stopLocalPreview() {
        Thread stopped;
        TXCloudVideoView view;
        synchronized (this) {
            stopped = camera;
            view = localView;
            camera = null;
            torch = false;
        }
        if (stopped == null) return;
        stopped.interrupt();
        try {
            // The GL thread ends with onGLContextDestory before the preview counts as stopped.
            stopped.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        caption(view, 0, null);
        publish();
    }

    private void runCamera() {
        TRTCCloudListener.TRTCVideoFrameListener created = null;
        long frames = 0;
        while (isCamera()) {
            // A listener set or changed while running gets its own GL context.
            TRTCCloudListener.TRTCVideoFrameListener l = frameListener;
            if (l != created) {
                if (created != null) created.onGLContextDestory();
                if (l != null) l.onGLContextCreated();
                created = l;
            }
            TRTCCloudDef.TRTCVideoFrame src = frame(front ? 1 : 2), dst = frame(3);
            if (l != null) l.onProcessVideoFrame(src, dst);
            else dst.texture.textureId = src.texture.textureId;
            frames++;
            boolean first;
            TXCloudVideoView view;
            boolean sending;
            synchronized (this) {
                sending = entered && !videoMuted;
                first = entered && !sentVideo;
                if (first) sentVideo = true;
                view = localView;
            }
            if (first) post(x -> x.onSendFirstLocalVideoFrame(BIG));
            if ((frames - 1) % fps == 0) {
                int out = dst.texture.textureId;
                Log.i(TAG, "camera frame " + frames + " out texture " + out);
                caption(view, LOCAL, "本地画面 · " + (front ? "前置" : "后置") + (torch ? " · 闪光灯开" : "")
                        + " · 第 " + frames + " 帧 · " + (out == src.texture.textureId ? "原图" : "美颜纹理 " + out)
                        + (sending ? " · 发送中" : ""));
            }
            try {
                Thread.sleep(1000 / fps);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (created != null) created.onGLContextDestory();
    }

    private synchronized boolean isCamera() {
        return camera == Thread.currentThread();
    }

    private static TRTCCloudDef.TRTCVideoFrame frame(int textureId) {
        TRTCCloudDef.TRTCVideoFrame f = new TRTCCloudDef.TRTCVideoFrame();
        f.texture = new TRTCCloudDef.TRTCTexture();
        f.texture.textureId = textureId;
        f.width = W;
        f.height = H;
        return f;
    }

    // ---- local streams ----

    public void startLocalAudio(int quality) {
        synchronized (this) {
            audioStarted = true;
        }
        publish();
    }

    public void stopLocalAudio() {
        synchronized (this) {
            audioStarted = false;
        }
        publish();
    }

    public void muteLocalAudio(boolean mute) {
        synchronized (this) {
            audioMuted = mute;
        }
        publish();
    }

    public void muteLocalVideo(int streamType, boolean mute) {
        synchronized (this) {
            videoMuted = mute;
        }
        publish();
    }

    // ---- remote streams ----

    public void muteRemoteAudio(String userId, boolean mute) {
        synchronized (this) {
            remoteAudioMuted.put(userId, mute);
        }
        checkRemote();
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        TXCloudVideoView old;
        synchronized (this) {
            old = remoteViews.put(userId, view);
            Peer p = peers.get(userId);
            if (old != view && p != null) p.seen = false;
        }
        if (old != view) caption(old, 0, null);
        checkRemote();
    }

    public void stopRemoteView(String userId, int streamType) {
        TXCloudVideoView view;
        synchronized (this) {
            view = remoteViews.remove(userId);
            Peer p = peers.get(userId);
            if (p != null) p.seen = false;
        }
        caption(view, 0, null);
    }

    public void stopAllRemoteView() {
        List<String> users;
        synchronized (this) {
            users = new ArrayList<>(remoteViews.keySet());
        }
        for (String u : users) stopRemoteView(u, BIG);
    }

    /** Raises the first-frame callbacks for what now plays, and keeps the remote captions. */
    private void checkRemote() {
        List<Consumer<TRTCCloudListener>> events = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, Peer> e : peers.entrySet()) {
                String uid = e.getKey();
                Peer p = e.getValue();
                boolean hear = p.audio && !remoteAudioMuted.getOrDefault(uid, !autoRecvAudio);
                if (!p.audio) p.heard = false;
                else if (hear && !p.heard) {
                    p.heard = true;
                    events.add(x -> x.onFirstAudioFrame(uid));
                }
                TXCloudVideoView view = remoteViews.get(uid);
                boolean see = p.video && view != null;
                if (see && !p.seen) events.add(x -> x.onFirstVideoFrame(uid, BIG, W, H));
                if (see) caption(view, REMOTE, "远端画面 · " + uid + " · " + W + "x" + H + (hear ? " · 有声音" : " · 无声音"));
                else if (p.seen) caption(view, 0, null);
                p.seen = see;
            }
        }
        for (Consumer<TRTCCloudListener> e : events) post(e);
    }

    // ---- the room, kept on the server stand-in ----

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        ScheduledExecutorService n;
        synchronized (this) {
            if (room != null) return;
            room = params;
            entered = sentAudio = sentVideo = false;
            failedPolls = 0;
            n = net = Executors.newSingleThreadScheduledExecutor();
        }
        long start = System.nanoTime();
        n.execute(() -> {
            JSONObject data = call("Trtc.enterRoom", params, "");
            int code = data == null ? -3308 : data.getIntValue("code");
            boolean left;
            synchronized (this) {
                left = room != params;
                if (!left && code == 0) entered = true;
                else if (!left) room = null;
            }
            if (left) {
                // exitRoom came while entering: leave what was entered.
                if (code == 0) call("Trtc.exitRoom", params, "");
                return;
            }
            if (code != 0) {
                // Refused (e.g. -100018 for a wrong userSig) or no answer (-3308, entry timed out).
                Log.w(TAG, "enterRoom failed " + code + (data == null ? "" : " " + data.getString("msg")));
                post(x -> x.onEnterRoom(code));
                return;
            }
            long elapsed = Math.max(1, (System.nanoTime() - start) / 1000000);
            post(x -> x.onEnterRoom(elapsed));
            sendState();
            n.scheduleWithFixedDelay(this::poll, 0, 200, TimeUnit.MILLISECONDS);
        });
    }

    public void exitRoom() {
        TRTCCloudDef.TRTCParams left;
        ScheduledExecutorService n;
        List<TXCloudVideoView> views;
        synchronized (this) {
            left = entered ? room : null;
            n = net;
            room = null;
            net = null;
            entered = false;
            peers.clear();
            views = new ArrayList<>(remoteViews.values());
        }
        for (TXCloudVideoView v : views) caption(v, 0, null);
        if (n == null) {
            post(x -> x.onExitRoom(0));
            return;
        }
        // Queued behind any request in flight; the room is left before onExitRoom is told.
        n.execute(() -> {
            if (left != null) call("Trtc.exitRoom", left, "");
            post(x -> x.onExitRoom(0));
        });
        n.shutdown();
    }

    /** Queues the local audio/video state for the server. */
    private void publish() {
        ScheduledExecutorService n;
        synchronized (this) {
            n = net;
        }
        if (n != null && !n.isShutdown()) n.execute(this::sendState);
    }

    private void sendState() {
        TRTCCloudDef.TRTCParams p;
        boolean capturing, audio, video;
        synchronized (this) {
            if (!entered) return;
            p = room;
            capturing = audioStarted;
            audio = audioStarted && !audioMuted;
            video = camera != null && !videoMuted;
        }
        JSONObject data = call("Trtc.publish", p, "&audio=" + (audio ? 1 : 0) + "&video=" + (video ? 1 : 0));
        boolean first;
        synchronized (this) {
            first = data != null && data.getIntValue("code") == 0 && capturing && room == p && !sentAudio;
            if (first) sentAudio = true;
        }
        if (first) post(TRTCCloudListener::onSendFirstLocalAudioFrame);
    }

    private void poll() {
        TRTCCloudDef.TRTCParams p;
        synchronized (this) {
            if (!entered) return;
            p = room;
        }
        JSONObject data = call("Trtc.roomMembers", p, "");
        List<Consumer<TRTCCloudListener>> events = new ArrayList<>();
        synchronized (this) {
            if (room != p) return;
            if (data == null) {
                if (++failedPolls == LOST_AFTER) events.add(TRTCCloudListener::onConnectionLost);
            } else if (data.getIntValue("code") != 0) {
                // No longer a member on the server: removed from the room (reason 1).
                room = null;
                entered = false;
                peers.clear();
                net.shutdown();
                net = null;
                events.add(x -> x.onExitRoom(1));
            } else {
                failedPolls = 0;
                diff(p.userId, data.getJSONArray("info"), events);
            }
        }
        for (Consumer<TRTCCloudListener> e : events) post(e);
        checkRemote();
    }

    /** Turns the server's member list into the events since the last poll. */
    private void diff(String self, JSONArray members, List<Consumer<TRTCCloudListener>> events) {
        Map<String, JSONObject> now = new LinkedHashMap<>();
        for (int i = 0; i < members.size(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (!self.equals(m.getString("userId"))) now.put(m.getString("userId"), m);
        }
        for (Iterator<Map.Entry<String, Peer>> it = peers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Peer> e = it.next();
            String uid = e.getKey();
            if (now.containsKey(uid)) continue;
            if (e.getValue().audio) events.add(x -> x.onUserAudioAvailable(uid, false));
            if (e.getValue().video) events.add(x -> x.onUserVideoAvailable(uid, false));
            events.add(x -> x.onRemoteUserLeaveRoom(uid, 0));
            caption(remoteViews.get(uid), 0, null);
            it.remove();
        }
        for (Map.Entry<String, JSONObject> e : now.entrySet()) {
            String uid = e.getKey();
            Peer p = peers.get(uid);
            if (p == null) {
                peers.put(uid, p = new Peer());
                events.add(x -> x.onRemoteUserEnterRoom(uid));
            }
            boolean audio = e.getValue().getBooleanValue("audio"), video = e.getValue().getBooleanValue("video");
            if (p.audio != audio) events.add(x -> x.onUserAudioAvailable(uid, audio));
            if (p.video != video) events.add(x -> x.onUserVideoAvailable(uid, video));
            p.audio = audio;
            p.video = video;
        }
    }

    /** The room's data object ({code, msg, info}), or null when the server gave no answer. */
    private static JSONObject call(String service, TRTCCloudDef.TRTCParams p, String extra) {
        try {
            String url = host() + "/api/public/?service=" + service + "&sdkAppId=" + p.sdkAppId
                    + "&roomId=" + enc(p.strRoomId) + "&userId=" + enc(p.userId) + "&userSig=" + enc(p.userSig) + extra;
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            try (InputStream in = c.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
            }
        } catch (Exception e) {
            Log.w(TAG, service + " got no answer: " + e);
            return null;
        }
    }

    private static String host() throws ReflectiveOperationException {
        return (String) Class.forName("com.CyriNix.common.CommonAppConfig").getField("HOST").get(null);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private void post(Consumer<TRTCCloudListener> event) {
        handler.post(() -> {
            for (TRTCCloudListener l : listeners) event.accept(l);
        });
    }

    /** What the stand-in "renders" into a video view: a caption on a dark picture, or nothing. */
    private void caption(TXCloudVideoView view, int color, String text) {
        if (view == null) return;
        ui.post(() -> {
            TextView tv = view.findViewWithTag(TAG);
            if (text == null) {
                if (tv != null) view.removeView(tv);
                view.setBackgroundColor(Color.TRANSPARENT);
                return;
            }
            if (tv == null) {
                tv = new TextView(view.getContext());
                tv.setTag(TAG);
                tv.setTextColor(Color.WHITE);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                params.topMargin = (int) (40 * view.getResources().getDisplayMetrics().density);
                view.addView(tv, params);
            }
            view.setBackgroundColor(color);
            tv.setText(text);
        });
    }
}
