/*
 * Shows the front-camera preview through TRTC and passes each local texture frame through a
 * FaceUnity processor for beauty effects. start() marks the preview as wanted, and
 * startWhenAvailable() retries on the main thread every 50 ms until no other instance is active
 * and TrtcMediaOwner grants ownership. Only then does it create the shared TRTCCloud, install the
 * frame listener and open the camera. stop() asks the processor to release and the listener to
 * drop GL resources on its next frame. finishStop() then runs from the release callback or from a
 * timeout, whichever comes first.
 */
package com.CyriNix.main.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.CyriNix.common.beauty.BeautyStore;
import com.CyriNix.common.beauty.FaceUnityProcessor;
import com.CyriNix.common.beauty.TrtcMediaOwner;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/**
 * App-owned TRTC preview.
 *
 * Renders the front camera itself and runs beauty processing through
 * TRTCVideoFrameListener.
 */
final class TrtcBeautyPreview {
    private static final String TAG = "YSHTrtcBeautyPreview";
    private static final boolean FRONT_CAMERA = true;
    /**
     * Upper bound on waiting for the processor's release callback; after 800 ms finishStop runs
     * anyway, even if no frame arrived to drive the GL release.
     */
    private static final long GL_RELEASE_TIMEOUT_MS = 800;

    /**
     * Shared across instances and cleared only in finishStop, so a second preview keeps polling
     * until the first has fully torn down.
     */
    private static TrtcBeautyPreview activePreview;

    private final Context applicationContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TXCloudVideoView videoView;
    private final BeautyStore store;
    private final Runnable retryStart = this::startWhenAvailable;
    /**
     * Reads this.processor when it fires; finishStop ignores the call if that processor is no
     * longer the one being stopped.
     */
    private final Runnable stopTimeout = () -> finishStop(this.processor);
    private TRTCCloud cloud;
    private FaceUnityProcessor processor;
    private VideoFrameListener videoFrameListener;
    private boolean wantsPreview;
    /**
     * Makes a repeated stop a no-op and lets finishStop proceed only once per stop.
     */
    private boolean stopping;
    /**
     * Returned by getBeautyStatus while no processor exists; start failure overwrites it with
     * failure text.
     */
    private String idleStatus = "开启预览后可查看美颜效果";

    TrtcBeautyPreview(Activity host, TXCloudVideoView videoView, BeautyStore store) {
        applicationContext = host.getApplicationContext();
        this.videoView = videoView;
        this.store = store;
    }

    void start() {
        wantsPreview = true;
        startWhenAvailable();
    }

    private void startWhenAvailable() {
        // Removing first keeps at most one retry queued.
        mainHandler.removeCallbacks(retryStart);
        if (!wantsPreview || cloud != null) return;
        if (activePreview != null || !TrtcMediaOwner.acquire(this)) {
            // Polls with no retry limit; only stop, by clearing wantsPreview, ends the loop.
            mainHandler.postDelayed(retryStart, 50);
            return;
        }
        activePreview = this;

        try {
            cloud = TRTCCloud.sharedInstance(applicationContext);
            processor = FaceUnityProcessor.forTrtcPreview(applicationContext, store);
            videoFrameListener = new VideoFrameListener(processor);
            int result = cloud.setLocalVideoProcessListener(
                    TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D,
                    TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE,
                    videoFrameListener);
            // The processor receives the listener registration code, so its status can reflect
            // whether frame processing was accepted.
            processor.setVideoProcessResult(result);
            Log.d(TAG, "TRTC video processing result=" + result);

            TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();
            renderParams.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
            renderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
            cloud.setLocalRenderParams(renderParams);
            processor.startOrientationTracking();
            cloud.startLocalPreview(FRONT_CAMERA, videoView);
        } catch (RuntimeException | LinkageError exception) {
            // activePreview is already this, so stop tears down whatever was created; wantsPreview
            // becomes false, so the trailing startWhenAvailable does not retry.
            stop();
            idleStatus = "摄像头预览开启失败";
            Log.w(TAG, "TRTC preview start failed", exception);
        }
    }

    void stop() {
        wantsPreview = false;
        mainHandler.removeCallbacks(retryStart);
        // An instance still waiting to acquire returns here; clearing wantsPreview and the retry
        // above is enough to cancel it.
        if (stopping || activePreview != this) return;
        stopping = true;

        FaceUnityProcessor activeProcessor = processor;
        if (activeProcessor != null && videoFrameListener != null) {
            // The processor release callback and the timeout both call finishStop; whichever
            // arrives first clears stopping, so the later one returns at the guard.
            activeProcessor.release(() -> finishStop(activeProcessor));
            videoFrameListener.requestGlRelease();
            mainHandler.postDelayed(stopTimeout, GL_RELEASE_TIMEOUT_MS);
            return;
        }
        finishStop(activeProcessor);
    }

    private void finishStop(FaceUnityProcessor stoppedProcessor) {
        // Also drops a late callback carrying a processor from an earlier session once a newer one
        // has started.
        if (!stopping || processor != stoppedProcessor) return;

        mainHandler.removeCallbacks(stopTimeout);
        try {
            if (cloud != null) cloud.stopLocalPreview();
        } catch (RuntimeException | LinkageError exception) {
            Log.w(TAG, "TRTC preview stop failed", exception);
        } finally {
            try {
                if (cloud != null) TRTCCloud.destroySharedInstance();
            } catch (RuntimeException | LinkageError exception) {
                Log.w(TAG, "TRTC preview release failed", exception);
            }
            if (stoppedProcessor != null) stoppedProcessor.discardStoppedTrtcPreview();
            cloud = null;
            processor = null;
            videoFrameListener = null;
            activePreview = null;
            TrtcMediaOwner.release(this);
            stopping = false;
            // If start() was called during the stop, startWhenAvailable returned early because
            // cloud was set; this call restarts the preview now.
            startWhenAvailable();
        }
    }

    String getBeautyStatus() {
        FaceUnityProcessor activeProcessor = processor;
        return activeProcessor == null ? idleStatus : activeProcessor.getStatus();
    }

    void setBeautyComparing(boolean enabled) {
        FaceUnityProcessor activeProcessor = processor;
        if (activeProcessor != null) activeProcessor.setComparing(enabled);
    }

    private static final class VideoFrameListener implements TRTCCloudListener.TRTCVideoFrameListener {
        private final FaceUnityProcessor processor;
        /**
         * Volatile because the main thread sets it in stop while the frame callback reads it;
         * glReleased is touched only by the listener callbacks.
         */
        private volatile boolean releaseRequested;
        private boolean glReleased;

        VideoFrameListener(FaceUnityProcessor processor) {
            this.processor = processor;
        }

        void requestGlRelease() {
            releaseRequested = true;
        }

        @Override
        public void onGLContextCreated() {
            glReleased = false;
            processor.onGLContextCreated();
        }

        @Override
        public int onProcessVideoFrame(
                TRTCCloudDef.TRTCVideoFrame frame, TRTCCloudDef.TRTCVideoFrame outputFrame) {
            // Returns without writing the output when either frame or texture is missing.
            if (frame == null || outputFrame == null || frame.texture == null || outputFrame.texture == null) return 0;
            outputFrame.width = frame.width;
            outputFrame.height = frame.height;
            outputFrame.rotation = frame.rotation;
            if (releaseRequested) {
                // Pass the camera texture through unchanged while GL resources are released.
                outputFrame.texture.textureId = frame.texture.textureId;
                // Runs on every frame after the request, but glReleased limits the real release to
                // once.
                releaseGl();
            } else {
                outputFrame.texture.textureId = processor.processTexture(
                        frame.texture.textureId, frame.width, frame.height, true);
            }
            return 0;
        }

        @Override
        public void onGLContextDestory() {
            releaseGl();
        }

        private void releaseGl() {
            // Keeps release idempotent between the frame path and context destruction;
            // onGLContextCreated resets it for a new context.
            if (glReleased) return;
            glReleased = true;
            processor.onGLContextDestroyed();
        }
    }
}
