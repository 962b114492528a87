/*
 * Shows payment methods as a single-choice RecyclerView list. Each row shows a CoinPayBean's name
 * on a selected or unselected background. Tapping a row marks only that bean as checked, redraws
 * every row and reports the bean to the listener, after which getPayType returns the checked id.
 * The selection is stored in the beans' own checked flags, so the list passed to setList is
 * changed in place.
 */
package com.CyriNix.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CyriNix.common.bean.CoinPayBean;
import com.CyriNix.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式：单选，点击选中
 */
public class CoinPayAdapter extends RecyclerView.Adapter<CoinPayAdapter.Vh> {

    public interface OnItemClickListener {
        void onItemClick(CoinPayBean bean, int position);
    }

    private final LayoutInflater mInflater;
    private List<CoinPayBean> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public CoinPayAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setList(List<CoinPayBean> list) {
        // Null becomes an empty list, so getItemCount and getPayType need no null checks.
        mList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    /**
     * 选中的支付类型 id，未选时为 null
     */
    public String getPayType() {
        // If several beans arrive already checked, the first one in list order wins.
        for (CoinPayBean bean : mList) {
            if (bean.isChecked()) {
                return bean.getId();
            }
        }
        return null;
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_coin_pay, parent, false));
    }

    @Override
    public void onBindViewHolder(Vh vh, int position) {
        CoinPayBean bean = mList.get(position);
        vh.mName.setText(bean.getName());
        vh.mName.setBackgroundResource(bean.isChecked() ? R.drawable.bg_vip_plan_selected : R.drawable.bg_vip_plan_unselected);
        vh.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not when the row was bound, so it still
            // matches after the list changes.
            int pos = vh.getAdapterPosition();
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setChecked(i == pos);
            }
            // A full refresh is needed so that the previously selected row also loses its
            // highlight.
            notifyDataSetChanged();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mList.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Vh extends RecyclerView.ViewHolder {
        final TextView mName;

        Vh(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.name);
        }
    }
}
