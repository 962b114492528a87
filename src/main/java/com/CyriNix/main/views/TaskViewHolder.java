/*
 * Section that lists one category of tasks. The type passed to the constructor is stored in
 * processArguments, init() sets up a vertical RecyclerView over mList, and loadData() fetches
 * every task category and copies just one of them into mList before refreshing the adapter.
 */
package com.CyriNix.main.views;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.CyriNix.common.http.HttpCallback;
import com.CyriNix.main.R;
import com.CyriNix.main.adapter.TaskViewAdapter;
import com.CyriNix.main.bean.TaskBean;
import com.CyriNix.main.http.MainHttpUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一类任务的列表：type 1 新手任务，2 每日任务（任务分类的倒数第二、最后一项）
 */
public class TaskViewHolder extends AbsMainViewHolder {

    private int mType;
    private final List<TaskBean> mList = new ArrayList<>();
    private TaskViewAdapter mAdapter;

    public TaskViewHolder(Context context, ViewGroup parentView, int type) {
        super(context, parentView, type);
    }

    @Override
    protected void processArguments(Object... args) {
        // The constructor passes type as its only vararg, so args[0] is an autoboxed Integer
        // unboxed here.
        mType = (int) args[0];
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_task_list;
    }

    @Override
    public void init() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_task);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new TaskViewAdapter(mList, mContext);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void loadData() {
        MainHttpUtil.getTaskFansList(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                JSONObject object = code == 0 && info.length > 0 ? JSON.parseObject(info[0]) : null;
                JSONArray categories = object == null ? null : object.getJSONArray("list");
                // A failed code, an empty reply, no list or fewer than two categories leave the
                // current rows untouched.
                if (categories == null || categories.size() < 2) {
                    return;
                }
                // The category is counted from the end: type 1 reads index size-2, any other type
                // size-1. E.g. with 3 categories, type 1 reads index 1 and type 2 reads index 2. A
                // null parse result empties the list.
                List<TaskBean> list = JSON.parseArray(categories.getString(categories.size() - (mType == 1 ? 2 : 1)), TaskBean.class);
                mList.clear();
                if (list != null) {
                    mList.addAll(list);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
