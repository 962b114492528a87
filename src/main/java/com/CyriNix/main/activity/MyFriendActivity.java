/*
 * Shows the shared plain layout and, after the base class's main() has run, sets the screen title
 * to 我的好友.
 */
package com.CyriNix.main.activity;

import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.main.R;

/**
 * 我的好友
 */
public class MyFriendActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plain;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("我的好友");
    }
}
