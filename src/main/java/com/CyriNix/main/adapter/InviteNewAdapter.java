/*
 * Shows each InviteOneBean from RefreshAdapter's list as a row. A row holds the avatar loaded
 * through ImgLoader, the nickname, and the addtime text exactly as given. mInflater, mList and
 * mContext are inherited from RefreshAdapter, every row uses one view type, and no click handling
 * is set up here.
 */
package com.CyriNix.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.CyriNix.common.adapter.RefreshAdapter;
import com.CyriNix.common.glide.ImgLoader;
import com.CyriNix.main.R;
import com.CyriNix.main.bean.InviteOneBean;

/**
 * 我的邀请列表
 */
public class InviteNewAdapter extends RefreshAdapter<InviteOneBean> {

    public InviteNewAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_invite_new, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((Vh) holder).setData(mList.get(position));
    }

    /**
     * An inner, non-static class, because setData needs the adapter's mContext to load images.
     */
    class Vh extends RecyclerView.ViewHolder {

        ImageView mAvatar;
        TextView mName;
        TextView mTime;

        Vh(View itemView) {
            super(itemView);
            mAvatar = itemView.findViewById(R.id.avatar);
            mName = itemView.findViewById(R.id.name);
            mTime = itemView.findViewById(R.id.time);
        }

        void setData(InviteOneBean bean) {
            ImgLoader.display(mContext, bean.getAvatar(), mAvatar);
            mName.setText(bean.getUserNiceName());
            // addtime is displayed as received, with no date formatting.
            mTime.setText(bean.getAddtime());
        }
    }
}
