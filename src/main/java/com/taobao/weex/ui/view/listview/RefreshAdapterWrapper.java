/*
 * Adapts a RecyclerViewBaseAdapter so that, during a refresh or load-more, the first or last
 * existing row shows a centred ProgressBar instead of the inner item. The item count is never
 * changed. mStatus decides in getItemViewType whether position 0 or the last position reports a
 * reserved view type, onCreateViewHolder answers that type with the prepared layout view, and
 * onBindViewHolder skips binding it. Each status method calls notifyDataSetChanged so the list
 * asks for the types again, and the other overridden callbacks pass straight to the inner adapter.
 */
package com.taobao.weex.ui.view.listview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.taobao.weex.ui.view.listview.adapter.ListBaseViewHolder;
import com.taobao.weex.ui.view.listview.adapter.RecyclerViewBaseAdapter;

/**
 * 可包装添加下拉刷新及加载更多处理视图的RecyclerView适配器类
 */
public class RefreshAdapterWrapper extends RecyclerView.Adapter<ListBaseViewHolder> {

    /**
     * Reserved view types for the progress rows. The inner adapter must not return these values,
     * or while a status is active its items of that type would receive the progress view.
     */
    private static final int ITEM_TYPE_REFRESH = 0x00FFFFFF;
    private static final int ITEM_TYPE_LOADMORE = 0x01000000;

    private final RecyclerViewBaseAdapter mInnerRecyclerViewAdapter;
    /**
     * Both layouts are created by init in the constructor, so the null checks below always pass
     * after construction.
     */
    private IRefreshLayout mRefreshLayout;
    private IRefreshLayout mLoadMoreLayout;
    // 当前状态
    private Status mStatus = Status.NORMAL;

    public RefreshAdapterWrapper(Context context, RecyclerViewBaseAdapter recyclerViewBaseAdapter) {
        mInnerRecyclerViewAdapter = recyclerViewBaseAdapter;
        init(context);
    }

    /**
     * 刷新中
     */
    public void refreshing() {
        // The layout's refreshing call does nothing for the IRefreshLayout.Adapter built in init;
        // the visible change comes from notifyDataSetChanged asking getItemViewType again.
        mStatus = Status.REFRESH;
        if (mRefreshLayout != null) {
            mRefreshLayout.refreshing();
        }
        notifyDataSetChanged();
    }

    /**
     * 重置刷新
     */
    public void resetRefreshing() {
        // Resets both layouts no matter which status was active, so one call clears either
        // progress row.
        mStatus = Status.NORMAL;
        if (mRefreshLayout != null) {
            mRefreshLayout.resetRefreshing();
        }
        if (mLoadMoreLayout != null) {
            mLoadMoreLayout.resetRefreshing();
        }
        notifyDataSetChanged();
    }


    /**
     * 加载更多中
     */
    public void loadingMore() {
        mStatus = Status.LOADMORE;
        if (mLoadMoreLayout != null) {
            mLoadMoreLayout.refreshing();
        }
        notifyDataSetChanged();
    }

    /**
     * 是否正在更新
     */
    public boolean isRefreshing() {
        return mStatus == Status.REFRESH;
    }

    /**
     * 是否正在加载更多
     */
    public boolean isLoadingMore() {
        return mStatus == Status.LOADMORE;
    }

    @Override
    public ListBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (mStatus) {
            case REFRESH:
                // Only the reserved type in the matching status gets a prepared layout; any other
                // type, and NORMAL status, falls through to the inner adapter.
                if (viewType == ITEM_TYPE_REFRESH && mRefreshLayout != null) {
                    return new ListBaseViewHolder(mRefreshLayout.getView(), viewType);
                }
                break;
            case LOADMORE:
                if (viewType == ITEM_TYPE_LOADMORE && mLoadMoreLayout != null) {
                    return new ListBaseViewHolder(mLoadMoreLayout.getView(), viewType);
                }
                break;
        }
        return mInnerRecyclerViewAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ListBaseViewHolder holder, int position) {
        // Progress rows are left unbound because the inner adapter did not build their view. With
        // a single item, position 0 takes the first branch, so in LOADMORE that item is still
        // bound normally and no load-more row appears.
        if (position == 0) {
            switch (mStatus) {
                case REFRESH:
                    return;
            }
        } else if (position == getItemCount() - 1) {
            switch (mStatus) {
                case LOADMORE:
                    return;
            }
        }

        mInnerRecyclerViewAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // No rows are added: progress rows replace existing positions, so an empty inner adapter
        // shows neither.
        return mInnerRecyclerViewAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Must match onBindViewHolder position for position and status for status. Example: 3
        // items in LOADMORE give the inner types for positions 0 and 1 and ITEM_TYPE_LOADMORE for
        // position 2.
        if (position == 0) {
            switch (mStatus) {
                case REFRESH:
                    return ITEM_TYPE_REFRESH;
            }
        } else if (position == getItemCount() - 1) {
            switch (mStatus) {
                case LOADMORE:
                    return ITEM_TYPE_LOADMORE;
            }
        }
        return mInnerRecyclerViewAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the inner adapter even for progress rows, so a replaced item's id stays
        // with its position.
        return mInnerRecyclerViewAdapter.getItemId(position);
    }

    @Override
    public void onViewRecycled(ListBaseViewHolder holder) {
        mInnerRecyclerViewAdapter.onViewRecycled(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ListBaseViewHolder holder) {
        mInnerRecyclerViewAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public boolean onFailedToRecycleView(ListBaseViewHolder holder) {
        return mInnerRecyclerViewAdapter.onFailedToRecycleView(holder);
    }

    // -----------------------------------------  内部类 --------------------------------
    private class Refreshlayout extends FrameLayout {
        /**
         * A full-width, content-height frame holding a horizontally centred ProgressBar; init
         * builds one for each end.
         */
        public Refreshlayout(Context context) {
            super(context);
            setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            ));
            ProgressBar pb = new ProgressBar(context);
            android.widget.FrameLayout.LayoutParams pbLp = new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
            );
            pbLp.gravity = Gravity.CENTER_HORIZONTAL;
            addView(pb, pbLp);
        }
    }

    /**
     * 状态
     */
    private enum Status {
        NORMAL, REFRESH, LOADMORE
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        // Wrapped in IRefreshLayout.Adapter, so of the calls made on these layouts only getView
        // and setVisibility have an effect.
        mRefreshLayout = new IRefreshLayout.Adapter(new Refreshlayout(context));
        mLoadMoreLayout =  new IRefreshLayout.Adapter(new Refreshlayout(context));
    }
}
