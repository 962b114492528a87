/*
 * Publish page that shows only the shared plain layout titled 发布动态 and adds nothing beyond
 * AbsActivity.
 */
package com.CyriNix.dynamic.activity;

import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.common.R;

/**
 * 发布动态（本版本只有页面入口）
 */
public class DynamicPublishActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plain;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("发布动态");
    }
}
