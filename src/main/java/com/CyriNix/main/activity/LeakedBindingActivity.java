/*
 * A placeholder screen that inflates the shared plain layout and sets only its title.
 */
package com.CyriNix.main.activity;

import android.content.Context;
import android.content.Intent;

import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.main.R;

/**
 * 漏绑绑定
 */
public class LeakedBindingActivity extends AbsActivity {

    /**
     * Launches the screen from the given Context without any extras.
     */
    public static void forward(Context context) {
        context.startActivity(new Intent(context, LeakedBindingActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plain;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("漏绑绑定");
    }
}
