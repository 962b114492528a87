/*
 * Home screen. On startup it logs into the IM client with the current uid and shows the unread
 * count in a red dot. It also hosts the message list view holder in place of the placeholder view,
 * then asks the server config whether a newer version exists. checkVersion compares the server's
 * version string with the installed versionName through compareVersion, and opens the update
 * dialog only when the server's version is higher.
 */
package com.CyriNix.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.CyriNix.common.CommonAppConfig;
import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.common.http.CommonHttpUtil;
import com.CyriNix.common.interfaces.CommonCallback;
import com.CyriNix.im.utils.ImMessageUtil;
import com.CyriNix.main.R;
import com.CyriNix.main.dialog.VersionUpdateDialogFragment;
import com.CyriNix.main.views.MainMessageMsgViewHolder;

/**
 * 主页
 */
public class MainActivity extends AbsActivity {

    //消息未读数红点
    public TextView mRedPoint;

    /**
     * CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity in the task and
     * closes the screens above it, instead of stacking a new instance.
     */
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
            // The count arrives as a string: exactly "0" hides the dot, and any other text shows
            // it.
            mRedPoint.setVisibility("0".equals(count) ? View.GONE : View.VISIBLE);
        });
        MainMessageMsgViewHolder msgViewHolder = new MainMessageMsgViewHolder(mContext, findViewById(R.id.replaced));
        msgViewHolder.addToParent();
        msgViewHolder.subscribeActivityLifeCycle();
        msgViewHolder.loadData();
        checkVersion();
    }

    /**
     * 检查版本：服务器的版本比本机新时弹出更新
     */
    private void checkVersion() {
        CommonHttpUtil.getConfig(new CommonCallback<JSONObject>() {
            @Override
            public void callback(JSONObject config) {
                String version = config.getString("version");
                // Returns without a dialog when the activity is finishing or the server version is
                // not newer. For example, server "1.2.9" against local "1.2.10" gives -1.
                if (isFinishing() || compareVersion(version, getVersionName()) <= 0) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("version", version);
                bundle.putString("updateDes", config.getString("update_des"));
                bundle.putString("downloadApkUrl", config.getString("apk_url"));
                bundle.putString("forceUpdate", config.getString("force_update"));
                VersionUpdateDialogFragment fragment = new VersionUpdateDialogFragment();
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "VersionUpdateDialogFragment");
            }
        });
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name gives zero segments, so any server version with a positive segment
            // counts as newer.
            return "";
        }
    }

    /**
     * 逐段比较 1.2.10 这样的版本号，大于 0 表示 v1 较新
     */
    static int compareVersion(String v1, String v2) {
        // Empty or null input becomes zero segments, and missing segments count as 0, so "1.2"
        // equals "1.2.0". Example with "1.2.10" and "1.2.9": the first segments match (1 and 1),
        // the second match (2 and 2), then 10 > 9, so the result is 1.
        String[] a = TextUtils.isEmpty(v1) ? new String[0] : v1.split("\\.");
        String[] b = TextUtils.isEmpty(v2) ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * A segment that does not parse, such as "1b", counts as 0, so "1.b" equals "1.0".
     */
    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
