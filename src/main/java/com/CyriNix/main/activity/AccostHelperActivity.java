/*
 * A placeholder screen that inflates the shared plain layout and sets only its title, with no
 * other behaviour.
 */
package com.CyriNix.main.activity;

import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.main.R;

/**
 * 打招呼助手
 */
public class AccostHelperActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plain;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("打招呼助手");
    }
}
