/*
 * Runs an adapter-change callback at once when the RecyclerView is idle; otherwise it posts the
 * callback to the view so it does not run during layout or scrolling.
 */
package com.CyriNix.common.custom;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项侧滑相关
 */
public class ItemSlideHelper {

    /**
     * 列表正在布局或滚动时不能刷新，推迟到下一帧
     */
    public static void safeNotify(RecyclerView recyclerView, Runnable notify) {
        // A null list or callback makes this a no-op instead of throwing.
        if (recyclerView == null || notify == null) {
            return;
        }
        if (recyclerView.isComputingLayout() || recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            // Posted once and not checked again, so it runs on the next pass of the main loop even
            // if scrolling is still going on.
            recyclerView.post(notify);
        } else {
            notify.run();
        }
    }
}
