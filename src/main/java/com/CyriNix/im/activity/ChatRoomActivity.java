/*
 * Chat screen entry point. forward packs the other user as JSON, together with the relationship
 * flags, into the intent. main restores the user only to show their nickname as the title.
 */
package com.CyriNix.im.activity;

import android.content.Context;
import android.content.Intent;

import com.CyriNix.common.activity.AbsActivity;
import com.CyriNix.common.bean.UserBean;
import com.CyriNix.main.R;
import com.alibaba.fastjson.JSON;

/**
 * 聊天室
 */
public class ChatRoomActivity extends AbsActivity {

    /**
     * @param following  是否已关注对方
     * @param blacking   是否已拉黑对方
     * @param authorAuth 对方是否主播认证
     * @param canReply   是否可回复（系统消息不可回复）
     */
    public static void forward(Context context, UserBean userBean, boolean following, boolean blacking, boolean authorAuth, boolean canReply) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        // UserBean travels as a fastjson string rather than a Parcelable, and main parses it back
        // with the same library.
        intent.putExtra("userBean", JSON.toJSONString(userBean));
        intent.putExtra("following", following);
        intent.putExtra("blacking", blacking);
        intent.putExtra("authorAuth", authorAuth);
        intent.putExtra("canReply", canReply);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plain;
    }

    @Override
    protected void main() {
        super.main();
        UserBean u = JSON.parseObject(getIntent().getStringExtra("userBean"), UserBean.class);
        // An empty title is used when no user could be parsed from the extra.
        setTitle(u == null ? "" : u.getUserNiceName());
    }
}
