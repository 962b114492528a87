/*
 * Runs a one-to-one call screen. main() creates the call session with a listener for connection,
 * peer-left and error events, builds the remote and local view holders over that session, wires
 * the buttons and beauty panel, and enters the room last, so every callback target exists before
 * events can arrive. The remote view fills the screen and the local one stays small until a tap
 * swaps them, with mPushBig recording which is large. Lifecycle callbacks go to both holders, and
 * hang-up, peer exit and errors all leave through finish().
 */
package com.CyriNix.one.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.common.beauty.FaceUnityBeautyPanel;
import com.CyriNix.common.utils.DpUtil;
import com.CyriNix.common.utils.ToastUtil;
import com.CyriNix.one.R;
import com.CyriNix.one.views.TrtcCallPlayViewHolder;
import com.CyriNix.one.views.TrtcCallPushViewHolder;
import com.CyriNix.one.views.TrtcCallSession;

/**
 * 一对一 TRTC 通话：参数来自 intent（sdkAppId、userId、userSig、roomId、peer、pureVoice），
 * 对方画面为大窗、自己为小窗，点小窗互换；关闭页面即挂断
 */
public class TrtcCallActivity extends AbsActivity implements View.OnClickListener {

    private TrtcCallSession mSession;
    private TrtcCallPushViewHolder mPushViewHolder;
    private TrtcCallPlayViewHolder mPlayViewHolder;
    private FaceUnityBeautyPanel mBeautyPanel;
    private TextView mStatus;
    private TextView mBtnMute;
    private TextView mBtnCameraOff;
    /**
     * Both toggles start false and flip on each tap of their button, with the label following the
     * state.
     */
    private boolean mMute;
    private boolean mCameraOff;
    //自己的画面是否为大窗
    private boolean mPushBig;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trtc_call;
    }

    @Override
    protected void main() {
        Intent intent = getIntent();
        mStatus = (TextView) findViewById(R.id.call_status);
        mBtnMute = (TextView) findViewById(R.id.btn_mute);
        mBtnCameraOff = (TextView) findViewById(R.id.btn_camera_off);
        // Peer-left and error events go through end(), which toasts and finishes; onError formats
        // its code into call_failed.
        mSession = new TrtcCallSession(this, intent.getStringExtra("peer"), new TrtcCallSession.Listener() {
            @Override
            public void onRemoteMediaReady() {
                mStatus.setText(R.string.call_connected);
            }

            @Override
            public void onPeerLeft() {
                end(getString(R.string.call_peer_left));
            }

            @Override
            public void onError(int code) {
                end(getString(R.string.call_failed, code));
            }
        });
        ViewGroup views = (ViewGroup) findViewById(R.id.call_views);
        mPlayViewHolder = new TrtcCallPlayViewHolder(this, views, mSession);
        mPushViewHolder = new TrtcCallPushViewHolder(this, views, null, null, mSession);
        // Puts the local view in its small state to match mPushBig starting false.
        mPushViewHolder.setBig(false);
        // Taps on root swap only while the local view is small and taps on video_view only while
        // it is large, so only the small window reacts and enlarges itself.
        findViewById(R.id.root).setOnClickListener(v -> {
            if (!mPushBig) swap();
        });
        findViewById(R.id.video_view).setOnClickListener(v -> {
            if (mPushBig) swap();
        });
        mBeautyPanel = new FaceUnityBeautyPanel(this);
        ((ViewGroup) findViewById(R.id.call_root)).addView(mBeautyPanel, new FrameLayout.LayoutParams(-1, -1));
        // The panel reads beauty status from the push holder and hands compare events to
        // setBeautyComparing.
        mBeautyPanel.setStatusProvider(mPushViewHolder::getBeautyStatus);
        mBeautyPanel.setCompareListener(mPushViewHolder::setBeautyComparing);
        // One handler serves all six control buttons and tells them apart by id in onClick.
        for (int id : new int[]{R.id.btn_mute, R.id.btn_switch_camera, R.id.btn_torch, R.id.btn_camera_off, R.id.btn_beauty, R.id.btn_hang_up}) {
            findViewById(id).setOnClickListener(this);
        }
        // A missing sdkAppId extra becomes 0 and a missing pureVoice becomes false.
        mSession.enter(intent.getIntExtra("sdkAppId", 0), intent.getStringExtra("userId"), intent.getStringExtra("userSig"),
                intent.getStringExtra("roomId"), intent.getBooleanExtra("pureVoice", false));
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_mute) {
            mMute = !mMute;
            mPushViewHolder.setMute(mMute);
            mBtnMute.setText(mMute ? R.string.call_muted : R.string.call_mute);
        } else if (i == R.id.btn_switch_camera) {
            mPushViewHolder.toggleCamera();
        } else if (i == R.id.btn_torch) {
            mPushViewHolder.toggleFlash();
        } else if (i == R.id.btn_camera_off) {
            mCameraOff = !mCameraOff;
            // Camera off is passed on as setVirtualCamera(true); the label then shows
            // call_camera_on so the next tap reads as turning it back on.
            mPushViewHolder.setVirtualCamera(mCameraOff);
            mBtnCameraOff.setText(mCameraOff ? R.string.call_camera_on : R.string.call_camera_off);
        } else if (i == R.id.btn_beauty) {
            mBeautyPanel.show();
        } else if (i == R.id.btn_hang_up) {
            // Hang-up only finishes; onDestroy releases the panel and holders.
            finish();
        }
    }

    /**
     * 大小窗互换：小窗在右上角，置于最上层
     */
    private void swap() {
        // Only video_view's params change here: when the local view becomes large the remote view
        // shrinks to 120x160dp at the right with 35dp top and 5dp right margins, otherwise it
        // fills the parent again; setBig sizes the local view.
        mPushBig = !mPushBig;
        mPushViewHolder.setBig(mPushBig);
        View play = findViewById(R.id.video_view);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) play.getLayoutParams();
        params.width = mPushBig ? DpUtil.dp2px(120) : ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = mPushBig ? DpUtil.dp2px(160) : ViewGroup.LayoutParams.MATCH_PARENT;
        params.topMargin = mPushBig ? DpUtil.dp2px(35) : 0;
        params.rightMargin = mPushBig ? DpUtil.dp2px(5) : 0;
        params.gravity = mPushBig ? android.view.Gravity.RIGHT : android.view.Gravity.NO_GRAVITY;
        // bringToFront then raises whichever view is now small, so it stays drawn above the
        // full-screen one.
        play.setLayoutParams(params);
        (mPushBig ? play : findViewById(R.id.root)).bringToFront();
    }

    private void end(String tip) {
        ToastUtil.show(tip);
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the push holder has a restart hook; the play holder is handled in onResume.
        mPushViewHolder.onReStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPushViewHolder.onResume();
        mPlayViewHolder.resumePlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPushViewHolder.onPause();
        mPlayViewHolder.pausePlay();
    }

    @Override
    protected void onDestroy() {
        // The panel and both holders are released before super.onDestroy.
        mBeautyPanel.release();
        mPushViewHolder.release();
        mPlayViewHolder.release();
        super.onDestroy();
    }
}
