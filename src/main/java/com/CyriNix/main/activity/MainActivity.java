package com.CyriNix.main.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.main.R;

/**
 * 主页
 */
public class MainActivity extends AbsActivity {

    //消息未读数红点
    public TextView mRedPoint;

    public static void forward(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void main() {
        super.main();
        mRedPoint = findViewById(R.id.red_point);
    }
}
