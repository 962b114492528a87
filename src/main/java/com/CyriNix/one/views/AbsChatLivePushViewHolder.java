/*
 * Base for the local camera view in a call: the constructor keeps the context and flMy, inflates
 * getLayoutId() straight into the parent, and leaves push, image push, camera, mute and lifecycle
 * handling to subclasses. The base holds paused, front-camera and flash flags for them; front
 * camera starts true, the others false.
 */
package com.CyriNix.one.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 通话中本地推流的 ViewHolder：构造时把 getLayoutId() 填充进父布局；
 * 子类实现推流、摄像头与生命周期各操作，release() 时移出父布局
 */
public abstract class AbsChatLivePushViewHolder {

    protected Context mContext;
    protected View mContentView;
    //点击隐藏的"我"浮层，可为空
    protected FrameLayout flMy;
    /**
     * These flags are only declared and defaulted here; subclasses read and update them.
     */
    protected boolean mPaused;
    protected boolean mCameraFront = true;
    protected boolean mFlashOpen;

    /**
     * @param tiBeautyModeContainer 另一版本推流的美颜容器，本版本不用
     */
    public AbsChatLivePushViewHolder(Context context, ViewGroup parentView, View tiBeautyModeContainer, FrameLayout flMy) {
        mContext = context;
        this.flMy = flMy;
        mContentView = LayoutInflater.from(context).inflate(getLayoutId(), parentView, false);
        parentView.addView(mContentView);
    }

    protected abstract int getLayoutId();

    protected View findViewById(int res) {
        return mContentView.findViewById(res);
    }

    public abstract void setBig(boolean big);

    public abstract void setVirtualCamera(boolean open);

    public abstract void startPushImg();

    public abstract void stopPushImg();

    public abstract void startPush(String pushUrl, boolean isPureVoice);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onReStart();

    public abstract void toggleCamera();

    public abstract void toggleFlash();

    public abstract void setMute(boolean mute);

    public abstract void stopPush();

    public void release() {
        // Detaches the view from its current parent; a view already removed is left as is.
        if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
    }
}
