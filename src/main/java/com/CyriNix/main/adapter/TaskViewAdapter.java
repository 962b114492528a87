/*
 * Shows a list of TaskBean rows. Each row has a title, a "+N金币" reward label and a state button
 * whose text and background depend on getState. A click anywhere on a row passes the bean and its
 * current position to the listener, which decides what acting on the task means. The list is held
 * by reference, so callers change it and then notify the adapter themselves.
 */
package com.CyriNix.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CyriNix.main.R;
import com.CyriNix.main.bean.TaskBean;

import java.util.List;

/**
 * 任务列表：标题、奖励金币、状态（去完成 / 领取 / 已完成），点击整行回调
 */
public class TaskViewAdapter extends RecyclerView.Adapter<TaskViewAdapter.Vh> {

    public interface OnItemClickListener {
        void onItemClick(TaskBean bean, int position);
    }

    private final List<TaskBean> mList;
    private final LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public TaskViewAdapter(List<TaskBean> list, Context context) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_task, parent, false));
    }

    @Override
    public void onBindViewHolder(Vh vh, int position) {
        TaskBean bean = mList.get(position);
        vh.mTitle.setText(bean.getTitle());
        // The coin string is shown as given, so "10" becomes "+10金币".
        vh.mCoin.setText("+" + bean.getCoin() + "金币");
        // State 1 shows 已完成 on a grey background and 2 shows 领取. Every other value, including 0,
        // falls through to 去完成.
        if (bean.getState() == 1) {
            vh.mState.setText("已完成");
            vh.mState.setBackgroundResource(R.drawable.bg_c2c2c2_20);
        } else if (bean.getState() == 2) {
            vh.mState.setText("领取");
            vh.mState.setBackgroundResource(R.drawable.bg_task_sign);
        } else {
            vh.mState.setText("去完成");
            vh.mState.setBackgroundResource(R.drawable.bg_task_go);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class Vh extends RecyclerView.ViewHolder {

        final TextView mTitle;
        final TextView mCoin;
        final TextView mState;

        Vh(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.task_title);
            mCoin = itemView.findViewById(R.id.task_coin);
            mState = itemView.findViewById(R.id.task_state);
            // The listener is attached once per view holder, and the position is looked up on each
            // click. NO_POSITION is skipped, so mList.get is never called with -1, for example
            // while a row is being removed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(mList.get(position), position);
                    }
                }
            });
        }
    }
}
