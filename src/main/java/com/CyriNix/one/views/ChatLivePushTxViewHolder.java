/*
 * Pushes the local camera and microphone through a Tencent V2TXLivePusher in RTC mode for a
 * one-to-one chat, running each captured frame through a FaceUnityProcessor beauty filter on the
 * pusher's GL thread. init builds the pusher and the processor and must run first, because every
 * other method works on mLivePusher. startPush then starts capture and the stream, retrying on
 * failure. A ban mode swaps the camera for a still image for 30 seconds and then replays the last
 * startPush with the saved URL and voice flag. release nulls the pusher before anything else, so
 * later calls find no pusher and do nothing, and it hands the final pusher teardown to the
 * processor's release callback when a processor exists.
 */
package com.CyriNix.one.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.CyriNix.common.CommonAppConfig;
import com.CyriNix.common.beauty.BeautyStore;
import com.CyriNix.common.beauty.FaceUnityProcessor;
import com.CyriNix.common.utils.DpUtil;
import com.CyriNix.common.utils.L;
import com.CyriNix.common.utils.ToastUtil;
import com.CyriNix.one.R;
import com.CyriNix.one.http.OneHttpUtil;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLiveDef.V2TXLiveAudioQuality;
import com.tencent.live2.V2TXLiveDef.V2TXLiveBufferType;
import com.tencent.live2.V2TXLiveDef.V2TXLiveMirrorType;
import com.tencent.live2.V2TXLiveDef.V2TXLiveMode;
import com.tencent.live2.V2TXLiveDef.V2TXLivePixelFormat;
import com.tencent.live2.V2TXLiveDef.V2TXLivePushStatus;
import com.tencent.live2.V2TXLiveDef.V2TXLiveVideoEncoderParam;
import com.tencent.live2.V2TXLiveDef.V2TXLiveVideoResolution;
import com.tencent.live2.V2TXLiveDef.V2TXLiveVideoResolutionMode;
import com.tencent.live2.V2TXLivePusher;
import com.tencent.live2.V2TXLivePusherObserver;
import com.tencent.live2.impl.V2TXLivePusherImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 腾讯云推流
 */

public class ChatLivePushTxViewHolder extends AbsChatLivePushViewHolder {

    private static final String TAG = "ChatLivePushTxViewHolder";
    /**
     * True while the ban image is being pushed; onReStart and release read it to choose between
     * the ban image and the real camera.
     */
    private boolean isBan = false;
    /**
     * Current layout size. It starts true in init, so setBig only rewrites the params when the
     * requested size differs.
     */
    private boolean mBig;
    private FrameLayout mRoot;
    private TXCloudVideoView mTXCloudVideoView;
    private V2TXLivePusher mLivePusher;
    /**
     * Still image pushed in place of the camera by setVirtualCamera(true); it is decoded once in
     * init through decodeResource.
     */
    private Bitmap mPauseBitmap;

    /**
     * URL and voice-only flag of the last startPush, kept so stopPushImg and the retries can
     * replay the same push.
     */
    private String mPushUrl;
    /**
     * Ban timer created by startPushImg; release cancels it.
     */
    private CountDownTimer countDownTimer;
    private View ivBanCall;
    private boolean isPureVoice;

    //美颜
    private FaceUnityProcessor mBeautyProcessor;
    /**
     * Set only when the pusher returns 0 from startPush; stopPush does nothing unless it is true.
     */
    private boolean mPushStarted;
    private View tiBeautyModeContainer;

    public ChatLivePushTxViewHolder(Context context, ViewGroup parentView, View tiBeautyModeContainer, FrameLayout flMy) {
        super(context, parentView, tiBeautyModeContainer, flMy);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.view_live_push_tx;
    }

    @Override
    public void init() {
        super.init();
        mRoot = (FrameLayout) findViewById(R.id.root);
        ivBanCall = findViewById(R.id.iv_ban_call);
        mTXCloudVideoView = (TXCloudVideoView) findViewById(R.id.camera_preview);
        mBig = true;
        mPauseBitmap = decodeResource(mContext.getResources(), R.mipmap.bg_live_tx_pause);

        // Until release nulls it, this pusher is what every other method's null check finds.
        mLivePusher = new V2TXLivePusherImpl(mContext,  V2TXLiveMode.TXLiveMode_RTC);
        // The status callback reads the field rather than the new object, so once release has
        // nulled mBeautyProcessor a late callback returns without acting. A status containing the
        // failure word is also shown as a toast.
        mBeautyProcessor = new FaceUnityProcessor(mContext.getApplicationContext(), BeautyStore.getInstance(mContext), () -> {
            FaceUnityProcessor processor = mBeautyProcessor;
            if (processor == null) {
                return;
            }
            //美颜是否起作用或其他
            String status = processor.getStatus();
            L.e(TAG,status);
            if (status.contains("失败")) {
                ToastUtil.show(status);
            }
        });
        mBeautyProcessor.startOrientationTracking();
        // Must come after the processor is created, because the observer captures mBeautyProcessor
        // at this moment.
        initPushListener();

        // Asks for 2D texture frames so onProcessVideoFrame can hand textures to the beauty
        // processor. The return code is passed on so the processor's status can report a refusal,
        // and a nonzero value logs that status.
        int ret = mLivePusher.enableCustomVideoProcess(true, V2TXLivePixelFormat.V2TXLivePixelFormatTexture2D, V2TXLiveBufferType.V2TXLiveBufferTypeTexture);
        mBeautyProcessor.setVideoProcessResult(ret);
        if (ret != 0) {
            L.e(TAG,mBeautyProcessor.getStatus());
        }
        mLivePusher.getDeviceManager().enableCameraAutoFocus(true);
        // 960x540 in portrait mode, speech-tuned audio, and mirroring left to the SDK's automatic
        // mode.
        V2TXLiveVideoEncoderParam param = new V2TXLiveVideoEncoderParam(V2TXLiveVideoResolution.V2TXLiveVideoResolution960x540);
        param.videoResolutionMode = V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModePortrait;
        mLivePusher.setVideoQuality(param);
        mLivePusher.setAudioQuality(V2TXLiveAudioQuality.V2TXLiveAudioQualitySpeech);
        mLivePusher.setRenderMirror(V2TXLiveMirrorType.V2TXLiveMirrorTypeAuto);

        // Tapping the flMy overlay hides it; showMY makes it visible again.
        if (flMy != null) {
            flMy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    flMy.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void setVirtualCamera(boolean open) {
        // Opening stops the real camera and pushes mPauseBitmap as the video source. Closing
        // reverses this and restarts the camera with the facing in mCameraFront.
        if (open) {
            System.out.println("aaaaaaaaaaaaaaaaaaaaaaaa chat:"+"打开虚拟画面");
            mLivePusher.stopCamera();
            mLivePusher.startVirtualCamera(mPauseBitmap);
        } else {
            System.out.println("aaaaaaaaaaaaaaaaaaaaaaaa chat:"+"关闭虚拟画面");
            mLivePusher.stopVirtualCamera();
            mLivePusher.startCamera(mCameraFront);
        }
    }

    /**
     * Routes the pusher's status, warning and error events to logs, toasts and the push listener.
     * It also sends the GL context lifecycle and every captured frame to the processor held in
     * beautyProcessor.
     */
    private void initPushListener() {
        // Local copy, so the observer keeps its processor even after release nulls the field and
        // GL teardown can still reach it.
        final FaceUnityProcessor beautyProcessor = mBeautyProcessor;
        mLivePusher.setObserver(new V2TXLivePusherObserver() {
            public void onCaptureFirstVideoFrame() {
                super.onCaptureFirstVideoFrame();
            }

            @Override
            public void onPushStatusUpdate(V2TXLivePushStatus status, String s, Bundle bundle) {
                super.onPushStatusUpdate(status, s, bundle);
                L.e(TAG,"修改"+status);
                // Only a successful connection notifies mLivePushListener. A disconnect just shows
                // a toast and starts no retry here.
                if(status == V2TXLivePushStatus.V2TXLivePushStatusDisconnected){
                    L.e(TAG,"网络断开，推流失败------>");
                    ToastUtil.show(R.string.live_push_failed_1);
                }else if(status == V2TXLivePushStatus.V2TXLivePushStatusConnectSuccess){
                    L.e(TAG,"mStearm--->推流成功");
                    if(mLivePushListener != null){
                        mLivePushListener.onPushStart();
                    }
                } else if (status == V2TXLivePushStatus.V2TXLivePushStatusConnecting){
                    L.e(TAG,"mStearm--->正在连接服务器。");
                }else if(status == V2TXLivePushStatus.V2TXLivePushStatusReconnecting){
                    L.e(TAG,"mStearm--->重连服务器中。。");
                }
            }

            @Override
            public void onWarning(int i, String s, Bundle bundle) {
                super.onWarning(i, s, bundle);
                L.e(TAG, "live-push->onWarning--->" + i + " " + s);
                // Warning 1101 also shows a poor-network toast. Every warning, like every error,
                // is sent to the server through sendErrorLog.
                if(i == 1101){
                    ToastUtil.show("网络状况不佳");
                }
                OneHttpUtil.sendErrorLog(i + "", s);
            }

            public void onError(int i, String s, Bundle bundle) {
                super.onError(i, s, bundle);
                L.e(TAG, "live-push->onError--->" + i + " " + s);
                OneHttpUtil.sendErrorLog(i + "", s);
                ToastUtil.show(s);
            }

            @Override
            public void onGLContextCreated() {
                super.onGLContextCreated();
                if (beautyProcessor != null) {
                    beautyProcessor.onGLContextCreated();
                }
            }

            @Override
            public int onProcessVideoFrame(V2TXLiveDef.V2TXLiveVideoFrame srcFrame, V2TXLiveDef.V2TXLiveVideoFrame dstFrame) {
                // Defaults the output to the input texture, so a frame passes through unchanged
                // when there is no processor; with one, the processed texture id replaces it.
                // mCameraFront is read on every frame, so a camera switch takes effect on the next
                // frame.
                dstFrame.texture.textureId = srcFrame.texture.textureId;

                if (beautyProcessor != null) {
                    dstFrame.texture.textureId = beautyProcessor.processTexture(
                            srcFrame.texture.textureId, srcFrame.width, srcFrame.height, mCameraFront);
                }

                return 0;
            }

            @Override
            public void onGLContextDestroyed() {
                super.onGLContextDestroyed();
                if (beautyProcessor != null) {
                    beautyProcessor.onGLContextDestroyed();
                }
            }
        });

    }

    public void showMY() {
        flMy.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBig(boolean big) {
        // Does nothing before init has found mRoot or when the size is unchanged. Small mode is a
        // 120x160 dp window pinned right, 35 dp from the top and 5 dp from the right edge; big
        // mode fills the parent. The params are edited in place, so requestLayout is what makes
        // the change show.
        if (mRoot != null && mBig != big) {
            mBig = big;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRoot.getLayoutParams();
            if (big) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.topMargin = 0;
                params.rightMargin = 0;
                params.gravity = Gravity.NO_GRAVITY;
            } else {
                params.width = DpUtil.dp2px(120);
                params.height = DpUtil.dp2px(160);
                params.topMargin = DpUtil.dp2px(35);
                params.rightMargin = DpUtil.dp2px(5);
                params.gravity = Gravity.RIGHT;
            }
            mRoot.requestLayout();
        }
    }

    @Override
    public void toggleCamera() {
        if (mLivePusher != null) {
            // The torch is switched off first because toggleFlash refuses to act on the front
            // camera, so a torch still on after switching to the front could no longer be turned
            // off.
            if (mFlashOpen) {
                toggleFlash();
            }
            mCameraFront = !mCameraFront;
            mLivePusher.getDeviceManager().switchCamera(mCameraFront);
            // Mirroring is reapplied and the beauty processor is told the new facing, so both
            // match the camera now in use.
            mLivePusher.setRenderMirror(V2TXLiveMirrorType.V2TXLiveMirrorTypeAuto);
            // 美颜
            if (mBeautyProcessor != null) {
                mBeautyProcessor.setFrontCamera(mCameraFront);
            }
        }
    }

    @Override
    public void setMute(boolean mute) {
        if (mLivePusher != null) {
            // Mute pauses the pushed audio instead of calling stopMicrophone, so unmuting resumes
            // without restarting capture.
            if(mute){
                mLivePusher.pauseAudio();
            }else{
                mLivePusher.resumeAudio();
            }

        }
    }

    @Override
    public void toggleFlash() {
        // On the front camera this only shows a toast. mFlashOpen flips only when the device
        // manager reports success, so a failed call leaves the flag matching the torch.
        if (mCameraFront) {
            ToastUtil.show(R.string.live_open_flash);
            return;
        }
        if (mLivePusher != null) {
            boolean result = mLivePusher.getDeviceManager().enableCameraTorch(!mFlashOpen);
            if (result) {
                mFlashOpen = !mFlashOpen;
            }
        }
    }

    @Override
    public void startPushImg() {
        isBan = true;
        if (mLivePusher != null) {

            // The real camera stops and the live_ban image is pushed in its place, with the ban
            // icon shown. That part needs mTXCloudVideoView; without it only the camera stops.
            mLivePusher.stopCamera();
            Bitmap bp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.live_ban);
            if (mTXCloudVideoView != null) {
                mLivePusher.setRenderView(mTXCloudVideoView);
                mLivePusher.startVirtualCamera(bp);
                ivBanCall.setVisibility(View.VISIBLE);
            }


            // Ends the ban after 30 seconds through onFinish; the one-second ticks do nothing.
            // A timer still running from an earlier call is cancelled, so only the new one ends it.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(30 * 1000, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    stopPushImg();
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    public void stopPushImg() {
        // Stops the ban image and replays startPush with the saved URL and voice flag. That
        // restarts the camera (unless voice-only), the microphone and the stream.
        isBan = false;
        if (mLivePusher != null) {
            mLivePusher.stopVirtualCamera();
             startPush(mPushUrl, isPureVoice);
            ivBanCall.setVisibility(View.GONE);

        }
    }

    @Override
    public void startPush(String pushUrl, boolean isPureVoice) {
        L.e("推拉流问题-- " + CommonAppConfig.getInstance().getUid() + " --> 开始推流---> " + pushUrl);
        // Saved before anything else so stopPushImg and the retries can replay this exact call.
        mPushUrl = pushUrl;
        this.isPureVoice = isPureVoice;
        if (mLivePusher != null) {
            if (mTXCloudVideoView != null) {
                // A voice-only push skips the preview and camera but still starts the microphone.
                // With no preview view neither is started, yet the push itself is still attempted.
                if (!isPureVoice) {
                    mLivePusher.setRenderView(mTXCloudVideoView);
                    mLivePusher.startCamera(mCameraFront);

                }
                mLivePusher.startMicrophone();
            }
            final int ret = mLivePusher.startPush(pushUrl);
            // -5 is logged as a license check failure but still goes through the retry path below,
            // like any other nonzero result.
            if(ret == -5)
            {
                L.e(TAG,"startRTMPPush: license 校验失败");
            }
            if (ret == 0) {
                mPushStarted = true;
            } else {
                // 推流失败时延迟重试，最多 5 次
                if(retryTotal < 5){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryTotal++;
                            startPush(pushUrl, isPureVoice);
                        }
                    }, 2000);
                }
            }
        }

    }
    /**
     * Failed-start retries so far, shared by every retry chain.
     */
    private int retryTotal = 0;

    /**
     * Starts only the local preview with the current facing, without the microphone or stream. It
     * does not check mLivePusher, so it needs init to have run and release not yet.
     */
    public void startCameraPreview() {
        if (mTXCloudVideoView != null) {
            mLivePusher.setRenderView(mTXCloudVideoView);
            mLivePusher.startCamera(mCameraFront);
        }
    }

    @Override
    public void stopPush() {
        try {
            // Runs only after a successful startPush, and the flag is cleared first so a second
            // call does nothing. The stream is stopped only if isPushing reports 1. Any exception
            // is logged and swallowed.
            if (mPushStarted) {
                mPushStarted = false;
                if (mLivePusher != null) {
                    mLivePusher.stopCamera();
                    mLivePusher.stopMicrophone();
                    if (mLivePusher.isPushing() == 1) {
                        mLivePusher.stopPush();
                    }
                    retryTotal = 0;
                }
            }
        } catch (Exception e) {
            L.e("---e----"+e.toString());
        }

    }

    @Override
    public void onPause() {
        mPaused = true;
        if (mLivePusher != null) {
            // Pauses only the pushed video; audio keeps flowing. Video resumes in onReStart, not
            // in the empty onResume.
            mLivePusher.pauseVideo();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onReStart() {
        super.onReStart();
        // In ban mode the ban image and a new 30-second timer are started over. In either mode
        // video resumes if onPause ran before.
        if (isBan ) {
            startPushImg();
        }
        if (mPaused ) {
            if (mLivePusher != null) {
                mLivePusher.resumeVideo();
            }
        }
        mPaused = false;
    }


    @Override
    public void release() {
        // Local copies are taken and the fields nulled first, so other methods find no pusher or
        // processor from here on.
        FaceUnityProcessor processor = mBeautyProcessor;
        V2TXLivePusher pusher = mLivePusher;
        mLivePusher = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        final V2TXLivePusher pushers = pusher;
        mBeautyProcessor = null;
        // With a processor, the pusher is released only from the processor's release callback,
        // after the processor's own teardown. Without one, the finally block releases it directly.
        if(processor != null){
            processor.release(() -> destroyPusher(pushers));
        }
        try {
            if (pusher != null) {
                // Custom frame processing is switched off before capture stops. Then the active
                // video source (ban image or camera) and the microphone are stopped. A
                // RuntimeException here is only logged, and the finally block still runs
                // super.release.
                pusher.enableCustomVideoProcess(false, V2TXLiveDef.V2TXLivePixelFormat.V2TXLivePixelFormatTexture2D,
                        V2TXLiveDef.V2TXLiveBufferType.V2TXLiveBufferTypeTexture);
                if (isBan) {
                    pusher.stopVirtualCamera();
                } else {
                    pusher.stopCamera();
                }
                pusher.stopMicrophone();
                if (pusher.isPushing() == 1) {
                    pusher.stopPush();
                }
            }
        } catch (RuntimeException ex) {
            L.e(TAG, "停止腾讯推流失败：" + ex.getClass().getSimpleName());
        } finally {
            if(processor == null){
                destroyPusher(pusher);
            }
            super.release();
        }
    }

    /**
     * Releases the pusher, ignoring null and logging a RuntimeException instead of throwing it. It
     * runs from release's finally block or from the processor's callback.
     */
    private void destroyPusher(V2TXLivePusher pusher) {
        if (pusher == null) {
            return;
        }
        try {
            pusher.release();
        } catch (RuntimeException ex) {
            L.e(TAG, "释放腾讯推流器失败：" + ex.getClass().getSimpleName());
        }
    }

    public String getBeautyStatus() {
        // Before init or after release, returns the fixed not-initialised text instead of a
        // processor status.
        return mBeautyProcessor == null ? "美颜未初始化" : mBeautyProcessor.getStatus();
    }

    public void setBeautyComparing(boolean enable) {
        if (mBeautyProcessor != null) {
            mBeautyProcessor.setComparing(enable);
        }
    }

    //美颜
    public void meiyan() {
    }

    /**
     * Sets the target density to the resource's own density read through the TypedValue. A bitmap
     * from a density-specific folder is then decoded at its file's pixel size rather than scaled
     * to the screen.
     */
    private Bitmap decodeResource(Resources resources, int id) {
        TypedValue value = new TypedValue();
        resources.getValue(id, value, true);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }
}
