/*
 * Displays VIP privilege rows, each built from a VipItemBean's icon resource, title and
 * description text. setNewData swaps in a new list, treating null as empty, and redraws every row.
 * There is no click handling, and rows are inflated from the parent's context, so the adapter
 * needs no constructor arguments.
 */
package com.CyriNix.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CyriNix.main.R;
import com.CyriNix.main.bean.VipItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员特权
 */
public class VipPrivilegeAdapter extends RecyclerView.Adapter<VipPrivilegeAdapter.Vh> {

    private List<VipItemBean> mList = new ArrayList<>();

    public void setNewData(List<VipItemBean> list) {
        // The new list replaces the old one instead of being appended, and the caller's list is
        // kept by reference.
        mList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_privilege, parent, false));
    }

    @Override
    public void onBindViewHolder(Vh vh, int position) {
        VipItemBean bean = mList.get(position);
        // getIcon is used as a drawable resource id, so it must name a local resource.
        vh.mIcon.setImageResource(bean.getIcon());
        vh.mTitle.setText(bean.getTitle());
        vh.mText.setText(bean.getText());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Vh extends RecyclerView.ViewHolder {
        final ImageView mIcon;
        final TextView mTitle;
        final TextView mText;

        Vh(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.icon);
            mTitle = itemView.findViewById(R.id.title);
            mText = itemView.findViewById(R.id.text);
        }
    }
}
