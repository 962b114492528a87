/*
 * A plain FrameLayout that XML can inflate through its two-argument constructor; it adds no
 * behaviour.
 */
package com.CyriNix.common.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 签到条上每一天的格子
 */
public class MyFrameLayout2 extends FrameLayout {

    public MyFrameLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
