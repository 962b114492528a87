/*
 * Drives the local camera side of a TRTC call by forwarding each action to a TrtcCallSession,
 * which owns capture. The holder attaches its preview at construction and keeps only UI state.
 * Pause, virtual camera and ban are separate flags combined in updateCamera, so the camera stays
 * hidden until all three are cleared. The ban overlay ends after 30 seconds through a runnable on
 * the main looper, which release also removes.
 */
package com.CyriNix.one.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.CyriNix.common.utils.DpUtil;
import com.CyriNix.common.utils.ToastUtil;
import com.CyriNix.one.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public final class TrtcCallPushViewHolder extends AbsChatLivePushViewHolder {

    private final TrtcCallSession session;
    private final View banOverlay;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single shared Runnable, so removeCallbacks can find and cancel the pending ban end.
     */
    private final Runnable endBan = this::stopPushImg;

    private boolean banned;
    private boolean virtualCamera;

    public TrtcCallPushViewHolder(Context context, ViewGroup parentView, View tiBeautyModeContainer, FrameLayout flMy, TrtcCallSession session) {
        super(context, parentView, tiBeautyModeContainer, flMy);
        this.session = session;
        session.attachLocal((TXCloudVideoView) findViewById(R.id.camera_preview));
        banOverlay = findViewById(R.id.iv_ban_call);
        if (flMy != null) {
            flMy.setOnClickListener(v -> flMy.setVisibility(View.GONE));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_live_push_tx;
    }

    @Override
    public void setBig(boolean big) {
        // Rewrites every param on each call, even when the size is unchanged. Small mode is a
        // 120x160 dp window on the right, 35 dp from the top and 5 dp from the right edge.
        final View view = findViewById(R.id.root);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = big ? ViewGroup.LayoutParams.MATCH_PARENT : DpUtil.dp2px(120);
        params.height = big ? ViewGroup.LayoutParams.MATCH_PARENT : DpUtil.dp2px(160);
        params.topMargin = big ? 0 : DpUtil.dp2px(35);
        params.rightMargin = big ? 0 : DpUtil.dp2px(5);
        params.gravity = big ? Gravity.NO_GRAVITY : Gravity.RIGHT;
        view.setLayoutParams(params);
    }

    @Override
    public void setVirtualCamera(boolean open) {
        virtualCamera = open;
        updateCamera();
    }

    @Override
    public void startPushImg() {
        banned = true;
        // bringToFront keeps the overlay above the preview. Removing any pending end before
        // posting restarts the window: a second ban 10 s into the first lasts 30 s from the second
        // call.
        banOverlay.bringToFront();
        banOverlay.setVisibility(View.VISIBLE);
        updateCamera();
        main.removeCallbacks(endBan);
        main.postDelayed(endBan, 30 * 1000L);
    }

    @Override
    public void stopPushImg() {
        main.removeCallbacks(endBan);
        banned = false;
        banOverlay.setVisibility(View.GONE);
        updateCamera();
    }

    @Override
    public void startPush(String pushUrl, boolean isPureVoice) {
    }

    @Override
    public void onPause() {
        mPaused = true;
        updateCamera();
    }

    @Override
    public void onResume() {
        mPaused = false;
        updateCamera();
    }

    @Override
    public void onReStart() {
        onResume();
    }

    private void updateCamera() {
        // Hidden while any flag is set; for example, ending a ban while virtualCamera is on leaves
        // the camera hidden.
        session.setCameraHidden(mPaused || virtualCamera || banned);
    }

    @Override
    public void toggleCamera() {
        // The torch goes off before switching, since toggleFlash refuses on the front camera.
        // mCameraFront flips only if the session reports the switch succeeded, so it stays matched
        // to the active camera.
        if (mFlashOpen) {
            toggleFlash();
        }
        if (session.switchCamera(!mCameraFront)) {
            mCameraFront = !mCameraFront;
        }
    }

    @Override
    public void toggleFlash() {
        if (mCameraFront) {
            ToastUtil.show(R.string.live_open_flash);
            return;
        }
        if (session.enableTorch(!mFlashOpen)) {
            mFlashOpen = !mFlashOpen;
        }
    }

    @Override
    public void setMute(boolean mute) {
        session.setMute(mute);
    }

    public String getBeautyStatus() {
        return session.getBeautyStatus();
    }

    public void setBeautyComparing(boolean enable) {
        session.setBeautyComparing(enable);
    }

    @Override
    public void stopPush() {
        session.close();
    }

    @Override
    public void release() {
        main.removeCallbacks(endBan);
        session.close();
        super.release();
    }
}
