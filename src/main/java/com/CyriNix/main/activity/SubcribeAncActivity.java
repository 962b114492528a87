/*
 * Shows the shared plain layout and, after the base class's main() has run, sets the screen title
 * to 预约我的.
 */
package com.CyriNix.main.activity;

import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.main.R;

/**
 * 预约我的（主播）
 */
public class SubcribeAncActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plain;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("预约我的");
    }
}
