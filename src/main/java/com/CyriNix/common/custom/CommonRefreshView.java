/*
 * A paginated list that pairs a RecyclerView with an optional empty layout and a DataHelper that
 * sends requests and parses results. initData requests page 1; scrolling down to the bottom
 * requests mPage + 1 while mHasMore is true. Each successful response goes through processData,
 * then page 1 replaces the adapter contents and later pages append, and the matching DataHelper
 * callback receives the list and the new item count. mLoading blocks overlapping requests until
 * onFinish clears it. setDataHelper must come before initData, because load does nothing without a
 * helper.
 */
package com.CyriNix.common.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.CyriNix.common.R;
import com.CyriNix.common.adapter.RefreshAdapter;
import com.CyriNix.common.http.HttpCallback;
import com.CyriNix.common.utils.ToastUtil;

import java.util.List;

/**
 * 分页列表：initData 加载（刷新）第 1 页，滑到底加载下一页，没有数据时显示空布局
 */
public class CommonRefreshView extends FrameLayout {

    private final RecyclerView mRecyclerView;
    private View mEmptyView;
    private DataHelper mDataHelper;
    /**
     * The last page that was refreshed or appended. Scrolling asks for this number plus one.
     */
    private int mPage = 1;
    private boolean mLoading;
    /**
     * Starts false, so scrolling loads nothing until page 1 returns a non-empty list.
     */
    private boolean mHasMore;

    public CommonRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setId(R.id.refresh_recycler);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) being false
                // means the bottom is reached. Repeated calls at the bottom are dropped by the
                // mLoading check.
                if (dy > 0 && mHasMore && !recyclerView.canScrollVertically(1)) {
                    load(mPage + 1);
                }
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setEmptyLayoutId(int layoutId) {
        // Inflated against this view to get layout params but not attached by inflate. It is added
        // after the RecyclerView, so it draws on top, and stays hidden until showEmpty(true).
        mEmptyView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        mEmptyView.setVisibility(GONE);
        addView(mEmptyView);
    }

    public <T> void setDataHelper(DataHelper<T> dataHelper) {
        mDataHelper = dataHelper;
        // Later steps call getAdapter() again to fill data, so the helper must return this same
        // adapter instance every time.
        mRecyclerView.setAdapter(dataHelper.getAdapter());
    }

    public void initData() {
        load(1);
    }

    @SuppressWarnings("unchecked")
    private void load(final int page) {
        // A request made while another is pending is dropped, not queued. For example, a page 1
        // refresh during a page 3 load is ignored.
        if (mLoading || mDataHelper == null) {
            return;
        }
        mLoading = true;
        mDataHelper.loadData(page, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // A non-zero code is shown as a toast when msg is non-empty, then handled like a
                // network failure.
                if (code != 0) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.show(msg);
                    }
                    onError();
                    return;
                }
                // Raw types because the helper is stored without its type argument. The returned
                // list must not be null, because it is queried right away.
                List list = mDataHelper.processData(info);
                RefreshAdapter adapter = mDataHelper.getAdapter();
                if (page == 1) {
                    mPage = 1;
                    // Any non-empty first page turns on load-more, even a short one. A later empty
                    // page turns it off again.
                    mHasMore = !list.isEmpty();
                    adapter.refreshData(list);
                    showEmpty(adapter.getItemCount() == 0);
                    mDataHelper.onRefreshSuccess(list, adapter.getItemCount());
                } else {
                    // An empty later page stops further loading and leaves mPage as it was, yet
                    // onLoadMoreSuccess is still called, with the empty list.
                    if (list.isEmpty()) {
                        mHasMore = false;
                        ToastUtil.show("没有更多数据了");
                    } else {
                        // The page counter advances only when that page actually brought items.
                        mPage = page;
                        adapter.insertList(list);
                    }
                    mDataHelper.onLoadMoreSuccess(list, adapter.getItemCount());
                }
            }

            @Override
            public void onError() {
                if (page == 1) {
                    // Items already shown stay after a failed refresh. The empty view appears only
                    // if the adapter holds nothing.
                    showEmpty(mDataHelper.getAdapter().getItemCount() == 0);
                    mDataHelper.onRefreshFailure();
                } else {
                    mDataHelper.onLoadMoreFailure();
                }
            }

            @Override
            public void onFinish() {
                // HttpClient calls this in a finally block after onSuccess or onError, so the flag
                // resets even when processing throws.
                mLoading = false;
            }
        });
    }

    private void showEmpty(boolean empty) {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(empty ? VISIBLE : GONE);
        }
    }

    /**
     * loadData gets the page number, starting at 1, and must pass the given callback to its
     * request, otherwise mLoading is never cleared.
     */
    public interface DataHelper<T> {
        RefreshAdapter<T> getAdapter();

        void loadData(int p, HttpCallback callback);

        List<T> processData(String[] info);

        void onRefreshSuccess(List<T> list, int listCount);

        void onRefreshFailure();

        void onLoadMoreSuccess(List<T> list, int listCount);

        void onLoadMoreFailure();
    }
}
