package com.CyriNix.main.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.CyriNix.common.CommonAppConfig;
import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.im.utils.ImMessageUtil;
import com.CyriNix.main.R;
import com.CyriNix.main.views.MainMessageMsgViewHolder;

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
        ImMessageUtil.getInstance().loginImClient(CommonAppConfig.getInstance().getUid());
        ImMessageUtil.getInstance().setUnReadCountCallback(count -> {
            mRedPoint.setText(count);
            mRedPoint.setVisibility("0".equals(count) ? View.GONE : View.VISIBLE);
        });
        MainMessageMsgViewHolder msgViewHolder = new MainMessageMsgViewHolder(mContext, findViewById(R.id.replaced));
        msgViewHolder.addToParent();
        msgViewHolder.subscribeActivityLifeCycle();
        msgViewHolder.loadData();
    }
}
