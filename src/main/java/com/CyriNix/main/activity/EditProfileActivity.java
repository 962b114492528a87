/*
 * A placeholder screen that inflates the shared plain layout and sets only its title.
 */
package com.CyriNix.main.activity;

import android.content.Context;
import android.content.Intent;

import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.common.R;

/**
 * 编辑资料（本版本只有页面入口）
 */
public class EditProfileActivity extends AbsActivity {

    /**
     * Starts the screen with the caller's int code stored under the "from" extra; main() here does
     * not read that extra back.
     */
    public static void forward(Context context, int from) {
        Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plain;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("编辑资料");
    }
}
