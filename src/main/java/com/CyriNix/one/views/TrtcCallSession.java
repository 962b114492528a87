/*
 * Runs one two-party TRTC call with a single peer. enter checks its inputs, waits for the shared
 * media owner, then enters a room on the shared TRTCCloud with callbacks delivered on the main
 * thread. The events listener sets up audio and video on entry and reports readiness only after
 * the local and peer first frames have all been seen. Every error goes through fail, which closes
 * and then notifies once. Closing runs in stages, with delayed fallbacks so that each stage still
 * runs if an SDK callback never arrives: stop audio and remote views, release beauty, stop capture
 * and exit the room, then destroy the instance and free the owner.
 */
package com.CyriNix.one.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.CyriNix.common.beauty.BeautyStore;
import com.CyriNix.common.beauty.FaceUnityProcessor;
import com.CyriNix.common.beauty.TrtcMediaOwner;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

public final class TrtcCallSession {
    /**
     * Passed to onError when the SDK reports a lost connection, alongside the local codes -1 to -4
     * that fail uses.
     */
    public static final int ERROR_CONNECTION_LOST = -71001;
    private static final String TAG = "YSHTrtcCall";
    private static final int BIG = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
    private final Context context;
    private final String peer;
    /**
     * Retries and close fallbacks are all posted here, and close and finishClose cancel everything
     * pending with removeCallbacksAndMessages(null).
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener;
    private TRTCCloud cloud;
    private TXCloudVideoView localView, remoteView;
    private FaceUnityProcessor beauty;
    private boolean pureVoice, starting, entered, previewStarted, videoHidden;
    /**
     * Volatile because the GL frame callback reads it off the main thread to choose front-camera
     * processing.
     */
    private volatile boolean front = true;
    private boolean microphoneMuted, remoteAudioAvailable, remoteVideoAvailable, remotePaused;
    /**
     * closed blocks new work at once, stoppedCapture and finished keep each later close stage to a
     * single run, and enterRequested with exitObserved decide whether exitRoom is still needed.
     */
    private boolean stoppedCapture, closed, finished, enterRequested, exitObserved;
    private boolean ready, localAudioSent, localVideoSent, peerAudioReceived, peerVideoReceived;
    // Set on close so the GL thread tears down the beauty processor on its next frame.
    private volatile boolean releaseGl;
    private final TRTCCloudListener events = new TRTCCloudListener() {
        @Override public void onEnterRoom(long elapsed) {
            if (closed) return;
            // A non-positive elapsed value is treated as a failed entry and forwarded as the error
            // code, so -100 becomes onError(-100).
            if (elapsed <= 0) { fail((int) elapsed); return; }
            entered = true;
            try {
                // Video setup comes before updateCamera so the frame processor and encoder
                // settings are in place before the preview starts.
                if(!pureVoice) configureVideo();
                cloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);
                // Reapplies a mute that setMute stored before entry, because setMute only reaches
                // the SDK once entered is true.
                if (microphoneMuted) cloud.muteLocalAudio(true);
                if(!pureVoice) updateCamera();
                notifyReady();
            } catch (RuntimeException | LinkageError e) { fail(-3); }
        }
        @Override public void onError(int code, String message, Bundle extra) { fail(code); }
        @Override public void onConnectionLost() { fail(ERROR_CONNECTION_LOST); }
        @Override public void onExitRoom(int reason) {
            exitObserved = true;
            // During close, an exit completes teardown only after capture has stopped. Outside
            // close, any exit counts as a failure, and reason 0 is mapped to -4 so the reported
            // code is never zero.
            if (closed && stoppedCapture) finishClose();
            else if (!closed) fail(reason == 0 ? -4 : reason);
        }
        @Override public void onRemoteUserLeaveRoom(String uid, int reason) {
            if (!closed && peer.equals(uid) && listener != null) listener.onPeerLeft();
        }
        @Override public void onUserAudioAvailable(String uid, boolean available) {
            if (!closed && peer.equals(uid)) {
                // Reapplies the current pause state each time the peer's audio appears, so a pause
                // set earlier still holds.
                remoteAudioAvailable = available; if (available) cloud.muteRemoteAudio(peer, remotePaused);
            }
        }
        @Override public void onUserVideoAvailable(String uid, boolean available) {
            if (!closed && !pureVoice && peer.equals(uid)) {
                remoteVideoAvailable = available;
                // The remote view runs only while the peer sends video and the user has not
                // paused; otherwise it is stopped.
                if (available && !remotePaused) cloud.startRemoteView(peer, BIG, remoteView);
                else cloud.stopRemoteView(peer, BIG);
            }
        }
        @Override public void onSendFirstLocalAudioFrame() { localAudioSent = true; notifyReady(); }
        @Override public void onSendFirstLocalVideoFrame(int streamType) {
            // Only the BIG stream counts; a frame from another stream type still re-checks
            // readiness but sets nothing.
            if (streamType == BIG) localVideoSent = true;
            notifyReady();
        }
        @Override public void onFirstAudioFrame(String userId) {
            if (peer.equals(userId)) peerAudioReceived = true;
            notifyReady();
        }
        @Override public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            // Zero-sized frames do not count as received video.
            if (peer.equals(userId) && streamType == BIG && width > 0 && height > 0) {
                peerVideoReceived = true;
            }
            notifyReady();
        }
    };

    public interface Listener {
        void onRemoteMediaReady();
        void onPeerLeft();
        void onError(int code);
    }

    public TrtcCallSession(Context context, String peer, Listener listener) {
        this.context = context.getApplicationContext(); this.peer = peer; this.listener = listener;
    }
    void attachLocal(TXCloudVideoView view) { localView = view; }
    void attachRemote(TXCloudVideoView view) { remoteView = view; }
    /**
     * Refused with -1 for missing credentials, an empty peer, calling oneself, or a video call
     * without both views attached; a call made while already starting is ignored.
     */
    public void enter(int sdkAppId, String userId, String userSig, String roomId, boolean pureVoice) {
        if (closed || starting) return;
        if (sdkAppId <= 0 || TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSig)
                || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(peer) || peer.equals(userId)
                || (!pureVoice && (localView == null || remoteView == null))) { fail(-1); return; }
        this.pureVoice = pureVoice;
        starting = true;
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = sdkAppId; params.userId = userId; params.userSig = userSig;
        params.strRoomId = roomId;
        // Gives the media owner 4000 ms to become free.
        enterWhenAvailable(params, SystemClock.elapsedRealtime() + 4000);
    }
    // Retries until the shared media owner is free or the deadline passes.
    private void enterWhenAvailable(TRTCCloudDef.TRTCParams params, long deadline) {
        if (closed) return;
        // Polls every 50 ms, so the 4000 ms deadline allows about 80 attempts before fail(-2).
        if (!TrtcMediaOwner.acquire(this)) {
            if (SystemClock.elapsedRealtime() >= deadline) fail(-2);
            else main.postDelayed(() -> enterWhenAvailable(params, deadline), 50);
            return;
        }
        try {
            // Delivering SDK callbacks on the main handler keeps them on the same looper as the
            // posted retries and close steps.
            cloud = TRTCCloud.sharedInstance(context); cloud.setListenerHandler(main);
            // Turns off automatic receiving of remote audio and video.
            cloud.addListener(events); cloud.setDefaultStreamRecvMode(false, false);
            // Set before enterRoom so that close knows exitRoom is needed even if entry never
            // completes.
            enterRequested = true;
            cloud.enterRoom(params, pureVoice ? TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL : TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        } catch (RuntimeException | LinkageError e) { fail(-3); }
    }
    /**
     * Fires at most once and only after entry. Voice calls need local and peer audio; video calls
     * also need local and peer BIG video frames.
     */
    private void notifyReady() {
        if (closed || ready || !entered) return;
        if (!localAudioSent || !peerAudioReceived) return;
        if (!pureVoice) {
            if (!localVideoSent || !peerVideoReceived) return;
        }
        ready = true;
        Log.i(TAG, pureVoice ? "Peer audio ready" : "Peer audio and video ready");
        if (listener != null) listener.onRemoteMediaReady();
    }

    private void configureVideo() {
        FaceUnityProcessor bp = FaceUnityProcessor.forTrtcPreview(context, BeautyStore.getInstance(context));
        beauty = bp; bp.startOrientationTracking();
        // The frame listener runs on the SDK's GL thread. Its glReleased flag ensures the
        // processor hears onGLContextDestroyed at most once, whether the SDK or releaseGl triggers
        // it.
        bp.setVideoProcessResult(cloud.setLocalVideoProcessListener(
                    TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D,
                    TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE,
                    new TRTCCloudListener.TRTCVideoFrameListener() {
            private boolean glReleased;
            @Override public void onGLContextCreated() { glReleased = false; bp.onGLContextCreated(); }
            @Override public int onProcessVideoFrame(TRTCCloudDef.TRTCVideoFrame src, TRTCCloudDef.TRTCVideoFrame dst) {
                if (src != null && dst != null && src.texture != null && dst.texture != null) {
                    dst.width = src.width; dst.height = src.height; dst.rotation = src.rotation;
                    // The pass-through texture is set first, so a frame still goes out unprocessed
                    // on the frame where beauty is released.
                    dst.texture.textureId = src.texture.textureId;
                    if (releaseGl) onGLContextDestory();
                    else dst.texture.textureId = bp.processTexture(src.texture.textureId, src.width, src.height, front);
                }
                return 0;
            }
            @Override public void onGLContextDestory() { if (!glReleased) { glReleased = true; bp.onGLContextDestroyed(); } }
        }));
        TRTCCloudDef.TRTCVideoEncParam enc = new TRTCCloudDef.TRTCVideoEncParam();
        enc.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540;
        enc.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        enc.videoFps = 15; enc.videoBitrate = 900;
        cloud.setVideoEncoderParam(enc);
        TRTCCloudDef.TRTCRenderParams render = new TRTCCloudDef.TRTCRenderParams();
        render.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
        render.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
        cloud.setLocalRenderParams(render);
    }
    String getBeautyStatus() {
        FaceUnityProcessor bp = beauty;
        // Returns a fixed status message before video setup or after close, and the processor's
        // own status otherwise.
        return bp == null ? "视频美颜未启动" : bp.getStatus();
    }
    void setBeautyComparing(boolean comparing) { FaceUnityProcessor bp = beauty;
        if (bp != null) bp.setComparing(comparing); }
    /**
     * Stored even before entry so that onEnterRoom can apply it.
     */
    void setMute(boolean muted) { microphoneMuted = muted; if (!closed && entered) cloud.muteLocalAudio(muted); }
    void setCameraHidden(boolean hidden) {
        videoHidden = hidden;
        if (entered && !closed && !pureVoice) updateCamera();
    }
    private void updateCamera() {
        // Does nothing when the preview already matches the wanted state, so repeated calls don't
        // restart the camera.
        if (previewStarted == !videoHidden) return;
        // Hiding mutes the BIG stream before stopping the preview, and showing starts the preview
        // before unmuting.
        if (videoHidden) { cloud.muteLocalVideo(BIG, true); cloud.stopLocalPreview(); }
        else { cloud.startLocalPreview(front, localView); cloud.muteLocalVideo(BIG, false); }
        previewStarted = !videoHidden;
    }
    boolean switchCamera(boolean front) {
        if (closed || pureVoice) return false;
        // Before the preview starts, only the stored side changes and the next startLocalPreview
        // uses it. A nonzero switch result leaves all state untouched and returns false.
        if (previewStarted && cloud.getDeviceManager().switchCamera(front) != 0) return false;
        this.front = front; FaceUnityProcessor bp = beauty; if (bp != null) bp.setFrontCamera(front);
        return true;
    }
    boolean enableTorch(boolean enabled) {
        // The torch is attempted only on a running back-camera preview.
        return !closed && previewStarted && !front && cloud.getDeviceManager().enableCameraTorch(enabled);
    }
    void pauseRemote(boolean pause) {
        // Recorded even before entry; the availability callbacks apply it later.
        if (remotePaused == pause) return; remotePaused = pause;
        if (closed || !entered) return;
        if (remoteAudioAvailable) cloud.muteRemoteAudio(peer, pause);
        if (remoteVideoAvailable) { if (pause) cloud.stopRemoteView(peer, BIG); else cloud.startRemoteView(peer, BIG, remoteView); }
    }
    private void fail(int code) {
        if (closed) return;
        Log.w(TAG, "TRTC call failed: " + code);
        // The listener is saved because close clears it, so the error still reaches the caller
        // exactly once.
        Listener last = listener;
        close();
        if (last != null) last.onError(code);
    }

    public void close() {
        if (closed) return;
        // Dropping the listener and all pending posts stops retries and keeps later callbacks from
        // reaching the caller.
        closed = true; listener = null; main.removeCallbacksAndMessages(null);
        // With no SDK instance there is nothing to stop, so teardown goes straight to finishClose.
        TRTCCloud current = cloud; if (current == null) { finishClose(); return; }
        current.stopLocalAudio();
        current.stopAllRemoteView();
        if(beauty == null) stopCaptureAndExit();
        else {
            current.muteLocalVideo(BIG, true);
            // Stopping capture is handed to the processor's release callback, and releaseGl lets
            // the GL thread drop its resources on the next frame. The 800 ms post runs
            // stopCaptureAndExit anyway, and the stoppedCapture guard keeps it to one run.
            beauty.release(this::stopCaptureAndExit);
            releaseGl = true;
            main.postDelayed(this::stopCaptureAndExit, 800);
        }
    }
    private void stopCaptureAndExit(){
        if(stoppedCapture || finished) return; stoppedCapture = true;
        if(!pureVoice) cloud.stopLocalPreview();
        // exitRoom is called only if entry was requested and no exit has been seen. onExitRoom
        // then finishes the close, with a 2500 ms post as the fallback.
        if (enterRequested && !exitObserved) { cloud.exitRoom();
            main.postDelayed(this::finishClose, 2500); } else finishClose();
    }
    private void finishClose() {
        // Cancels whichever fallback timers are still pending.
        if (finished) return; finished = true; main.removeCallbacksAndMessages(null);
        // The finally block frees the owner and drops all references even if removing the listener
        // or destroying the instance throws.
        try { TRTCCloud current = cloud; if (current != null) { current.removeListener(events); TRTCCloud.destroySharedInstance(); }
        } finally { FaceUnityProcessor bp = beauty;
            if(bp != null) bp.discardStoppedTrtcPreview();
            TrtcMediaOwner.release(this); cloud = null; beauty = null; localView = null; remoteView = null; }
    }
}
