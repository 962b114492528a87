/*
 * Base for the view that plays the other side of a call: the constructor inflates getLayoutId()
 * and adds it to the parent at once, and subclasses supply play, stop, pause, resume and ban
 * handling.
 */
package com.CyriNix.one.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通话中播放对方画面的 ViewHolder：构造时把 getLayoutId() 填充进父布局；
 * 子类实现播放各操作，release() 时移出父布局
 */
public abstract class AbsChatLivePlayViewHolder {

    protected Context mContext;
    protected View mContentView;

    public AbsChatLivePlayViewHolder(Context context, ViewGroup parentView) {
        mContext = context;
        // getLayoutId() runs inside this constructor, before any subclass constructor body.
        mContentView = LayoutInflater.from(context).inflate(getLayoutId(), parentView, false);
        parentView.addView(mContentView);
    }

    protected abstract int getLayoutId();

    protected View findViewById(int res) {
        return mContentView.findViewById(res);
    }

    public abstract void startPlay(String pullUrl);

    public abstract void stopPlay();

    public abstract void pausePlay();

    public abstract void resumePlay();

    public abstract void setIsBan(boolean isBan);

    public void release() {
        // Removes the view from its current parent; a detached view is left as is.
        if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
    }
}
