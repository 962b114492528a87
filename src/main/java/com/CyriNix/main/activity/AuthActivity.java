/*
 * A placeholder screen that inflates the shared plain layout and sets only its title, with no
 * other behaviour.
 */
package com.CyriNix.main.activity;

import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.common.R;

/**
 * 实名认证（本版本只有页面入口）
 */
public class AuthActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plain;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("实名认证");
    }
}
