/*
 * A base RecyclerView adapter that owns its item list. refreshData replaces the contents and
 * redraws every row. insertList appends and signals only the new range, so rows already shown keep
 * their position. Subclasses create and bind view holders from mList.
 */
package com.CyriNix.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * CommonRefreshView 用的列表适配器：刷新时替换数据，加载更多时追加
 */
public abstract class RefreshAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Items are copied in, so later changes to a caller's list do not show up here.
     */
    protected List<T> mList = new ArrayList<>();

    public RefreshAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void refreshData(List<T> list) {
        mList.clear();
        // A null list is treated as empty.
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void insertList(List<T> list) {
        // The insert starts at the old size. For example, 20 items plus 10 new ones gives
        // notifyItemRangeInserted(20, 10). Unlike refreshData, the list must not be null here.
        int start = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
