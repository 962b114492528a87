/*
 * Base for home screen sections built around one inflated layout. The constructor stores its
 * arguments through processArguments, inflates getLayoutId() without attaching it, then calls
 * init(); the view joins its parent only through addToParent(), and loadData() is a separate call.
 * subscribeActivityLifeCycle() forwards the host's resume, pause and destroy events to the
 * overridable hooks.
 */
package com.CyriNix.main.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * 主页各模块的 ViewHolder：构造时填充 getLayoutId() 并调用 init()，
 * addToParent() 加入父布局，loadData() 加载数据
 */
public abstract class AbsMainViewHolder {

    protected Context mContext;
    protected ViewGroup mParentView;
    protected View mContentView;

    public AbsMainViewHolder(Context context, ViewGroup parentView, Object... args) {
        mContext = context;
        mParentView = parentView;
        // This runs before inflation and init(), so anything it stores is ready for getLayoutId()
        // and init().
        processArguments(args);
        // attachToRoot false resolves layout params against the parent but leaves adding the view
        // to addToParent().
        mContentView = LayoutInflater.from(context).inflate(getLayoutId(), parentView, false);
        init();
    }

    /**
     * 构造参数，在 init() 之前
     */
    protected void processArguments(Object... args) {
    }

    protected abstract int getLayoutId();

    public abstract void init();

    protected <T extends View> T findViewById(int res) {
        return mContentView.findViewById(res);
    }

    public void addToParent() {
        // Nothing is added when there is no parent view.
        if (mParentView != null && mContentView != null) {
            mParentView.addView(mContentView);
        }
    }

    public void loadData() {
    }

    /**
     * 跟随宿主 Activity 的 onResume / onPause / onDestroy
     */
    public void subscribeActivityLifeCycle() {
        // Only a context that is a LifecycleOwner gets the observer; for any other context the
        // hooks are not called from here.
        if (mContext instanceof LifecycleOwner) {
            ((LifecycleOwner) mContext).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        onResume();
                    } else if (event == Lifecycle.Event.ON_PAUSE) {
                        onPause();
                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                        onDestroy();
                    }
                }
            });
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
