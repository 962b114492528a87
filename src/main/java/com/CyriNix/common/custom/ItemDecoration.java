/*
 * Gives every item the same half gap on all four sides, so two neighbours end up one full divider
 * apart and the outer edges get half. Nothing is drawn; only offsets are set.
 */
package com.CyriNix.common.custom;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.CyriNix.common.utils.DpUtil;

/**
 * RecyclerView 间隔：每项四周留 dividerWidth/2、dividerHeight/2（dp）
 */
public class ItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHalfWidth;
    private final int mHalfHeight;

    public ItemDecoration(Context context, int color, float dividerWidth, float dividerHeight) {
        // Sizes are cut to whole dp before conversion, so 2.5 dp is treated as 2 dp. The pixel
        // value is then halved by integer division: 7 px gives 3 on each side.
        mHalfWidth = DpUtil.dp2px((int) dividerWidth) / 2;
        mHalfHeight = DpUtil.dp2px((int) dividerHeight) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mHalfWidth, mHalfHeight, mHalfWidth, mHalfHeight);
    }
}
