/*
 * Shows a camera preview with a beauty panel laid over it. main() builds a TrtcBeautyPreview on
 * the video view, using the BeautyStore instance, and adds the panel full-size to the root view.
 * The panel reads the preview's beauty status and tells it when compare mode is toggled. The
 * preview runs only between onStart and onStop, and the panel is released in onDestroy.
 */
package com.CyriNix.main.activity;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.common.beauty.BeautyStore;
import com.CyriNix.common.beauty.FaceUnityBeautyPanel;
import com.CyriNix.main.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 美颜预览：全屏前置摄像头画面，上面是美颜面板；页面可见时开预览，不可见时停
 */
public class BeautyPreviewActivity extends AbsActivity {

    private TrtcBeautyPreview mPreview;
    private FaceUnityBeautyPanel mBeautyPanel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_beauty_preview;
    }

    @Override
    protected void main() {
        TXCloudVideoView videoView = (TXCloudVideoView) findViewById(R.id.preview_video);
        mPreview = new TrtcBeautyPreview(this, videoView, BeautyStore.getInstance(this));
        mBeautyPanel = new FaceUnityBeautyPanel(this);
        ((ViewGroup) findViewById(R.id.preview_root)).addView(mBeautyPanel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // These method references bind the panel to this preview only: status queries and compare
        // toggles go straight to mPreview, so mPreview must exist before show().
        mBeautyPanel.setStatusProvider(mPreview::getBeautyStatus);
        mBeautyPanel.setCompareListener(mPreview::setBeautyComparing);
        mBeautyPanel.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPreview.start();
    }

    @Override
    protected void onStop() {
        mPreview.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mBeautyPanel.release();
        super.onDestroy();
    }
}
