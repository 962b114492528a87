/*
 * Praise-notification page showing the plain layout titled 赞; RouteUtil opens it by class name.
 */
package com.CyriNix.im.activity;

import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.main.R;

/**
 * 赞
 */
public class PraiseMsgActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plain;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("赞");
    }
}
