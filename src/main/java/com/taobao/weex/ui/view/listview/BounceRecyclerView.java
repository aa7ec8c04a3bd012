/*
 * Adds pull-to-refresh and load-more to a WXRecyclerView hosted by BaseBounceView. Overridden
 * BaseBounceView hooks drive a private State machine held in mState: onPullStateChanged receives
 * the pull distance and onTouchActionUp receives the release. setState turns REFRESHING, LOADMORE
 * and RESET into calls on the RefreshAdapterWrapper, which shows a progress row at the first or
 * last position, and on the registered listeners. Callers end a refresh or load with refreshState,
 * which resets the state 500 ms later. TransformItemDecoration separately fades, scales, rotates
 * or shifts each attached item by its distance from the list centre.
 */
package com.taobao.weex.ui.view.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.taobao.weex.ui.view.listview.adapter.RecyclerViewBaseAdapter;

public class BounceRecyclerView extends BaseBounceView<WXRecyclerView> {

    /**
     * Both listeners also act as switches: refreshEnabled and loadMoreEnabled only test them for
     * null, so a null listener blocks that edge's state changes and keeps its header or footer
     * hidden.
     */
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Built in setAdapter; onRefreshing, onLoadingMore and onReset dereference it, so setAdapter
     * must run before any pull reaches those states.
     */
    private RefreshAdapterWrapper mRefreshAdapter;
    /**
     * NONE holds only before the first finished cycle; setState is never given NONE, so afterwards
     * the idle state is RESET.
     */
    private State mState = State.NONE;

    public BounceRecyclerView(Context context, int orientation) {
        super(context,orientation);
    }

    public BounceRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs,1);
    }

    /**
     * 设置刷新监听
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * 设置加载更多监听
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /**
     * 设置适配器
     */
    public void setAdapter(RecyclerViewBaseAdapter adapter) {
        // Each call wraps the adapter in a new RefreshAdapterWrapper whose status starts at
        // NORMAL; the RecyclerView and getAdapter callers see the wrapper, not the inner adapter.
        mRefreshAdapter = new RefreshAdapterWrapper(getContext(), adapter);
        getBounceView().setAdapter(mRefreshAdapter);
    }

    public void addTransformItemDecoration(TransformItemDecoration decoration){
        getBounceView().addItemDecoration(decoration);
    }

    /**
     * 获取适配器
     */
    public RefreshAdapterWrapper getAdapter() {
        // Returns null until setAdapter has been called.
        return mRefreshAdapter;
    }

    /**
     * 结束刷新及加载更多状态
     */
    public void refreshState() {
        // Each side is finished only when its listener is set, and the completion methods act only
        // if that state is active, so calling this while idle changes nothing.
        if (mOnRefreshListener != null) {
            onRefreshComplete();
        }
        if (mOnLoadMoreListener != null) {
            onLoadMoreComplete();
        }
    }

    @Override
    public boolean isReadyForPullFromStart() {
        // Assumes the RecyclerView uses a LinearLayoutManager; any other layout manager makes this
        // cast throw ClassCastException.
        LinearLayoutManager lm = (LinearLayoutManager) getBounceView().getLayoutManager();
        // 首先是第一个item可见
        if (lm.findFirstVisibleItemPosition() == 0) {
            // Child 0 is the first attached view, which is item 0 here; the pull may start only
            // when its leading edge plus this view's padding has not moved above the list's top
            // (or left). Example: padding 0, list top 0, child top -5 gives false.
            final View firstVisibleChild = getBounceView().getChildAt(0);
            if (firstVisibleChild != null) {
                if(isVertical()) {
                    final int top = firstVisibleChild.getTop();
                    return getPaddingTop() + top >= getBounceView().getTop();
                }else {
                    final int left = firstVisibleChild.getLeft();
                    return getPaddingLeft() + left >= getBounceView().getLeft();
                }
            }
        }
        return false;
    }

    @Override
    public boolean isReadyForPullFromEnd() {
        RecyclerView lv = getBounceView();
        // Requires an adapter to be set, because its item count is read below.
        RecyclerView.Adapter adapter = lv.getAdapter();

        LinearLayoutManager lm = (LinearLayoutManager) getBounceView().getLayoutManager();

        // For an empty adapter this is -1, and findLastVisibleItemPosition also returns
        // NO_POSITION (-1), so the check passes; getChildAt(0) then returns null and the method
        // returns false.
        int lastItemPostion = adapter.getItemCount() - 1;
        int lastVisiblePostion = lm.findLastVisibleItemPosition();
        if (lastVisiblePostion >= lastItemPostion) {
            // Turns the adapter position into a child index. Example: items 5 to 9 visible gives
            // child index 9 - 5 = 4.
            int childIndex = lastVisiblePostion - lm.findFirstVisibleItemPosition();
            View lastVisibleChild = lv.getChildAt(childIndex);
            if (lastVisibleChild != null) {
                // Ready only when the last item's trailing edge plus padding does not pass the
                // list's bottom (or right), that is, when the item is fully shown.
                return isVertical() ?
                        lastVisibleChild.getBottom() + getPaddingTop() <= lv.getBottom() :
                        lastVisibleChild.getRight() + getPaddingLeft() <= lv.getRight();
            }
        }
        return false;
    }

    @Override
    public WXRecyclerView createBounceView(Context context) {
        WXRecyclerView recyclerView = new WXRecyclerView(context);
        recyclerView.initView(context,1,getOrientation());
        return recyclerView;
    }

    @Override
    public IRefreshLayout createBounceHeaderView(Context context) {
        // Header and footer are plain Views in the no-op IRefreshLayout.Adapter, so only
        // setVisibility reaches them; the progress display itself comes from the wrapper's rows.
        return new IRefreshLayout.Adapter(new View(context));
    }

    @Override
    public IRefreshLayout createBounceFooterView(Context context) {
        return new IRefreshLayout.Adapter(new View(context));
    }

    @Override
    protected void onTouchActionUp() {
        // The base handling runs first. A pull released past the threshold starts a refresh or
        // load only when the matching listener exists; any other pull state, or a RESET left from
        // an earlier cycle, goes to RESET again.
        super.onTouchActionUp();
        if (!isRefreshing() && !isLoadingMore()) {
            if (getState() == State.RELEASE_TO_REFRESH_TOP && mOnRefreshListener != null) {
                getBounceHeaderView().setVisibility(View.INVISIBLE);
                setState(State.REFRESHING);
            } else if (getState() == State.RELEASE_TO_REFRESH_BOTTOM && mOnLoadMoreListener != null) {
                getBounceFooterView().setVisibility(View.INVISIBLE);
                setState(State.LOADMORE);
            } else if (getState() != State.LOADMORE && getState() != State.NONE) {
                // RESET runs onReset, so every such release returns the wrapper to NORMAL and
                // rebinds the list.
                setState(State.RESET);
            }
        }
    }

    @Override
    protected void onPullStateChanged(int itemDimension, int scrollValue) {
        super.onPullStateChanged(itemDimension, scrollValue);
        // While a refresh or load is active, pull reports leave the state and the header and
        // footer visibility untouched.
        if (!isRefreshing() && !isLoadingMore()) {
            // A negative value is a pull at the start edge (header side); zero or positive is
            // treated as the end edge.
            if (scrollValue < 0) {
                if (refreshEnabled()) {
                    // Up to itemDimension the pull only records PULL_TO_REFRESH; beyond it a
                    // release would trigger. Example: itemDimension 100 with scrollValue -60 gives
                    // PULL_TO_REFRESH_TOP, and -150 gives RELEASE_TO_REFRESH_TOP.
                    setState(itemDimension >= Math.abs(scrollValue)? State.PULL_TO_REFRESH_TOP: State.RELEASE_TO_REFRESH_TOP);
                }
                // Visibility is set on every report, even when the state is not changed, so a side
                // with no listener stays hidden.
                getBounceHeaderView().setVisibility(refreshEnabled() ? View.VISIBLE : View.INVISIBLE);
            } else {
                if (loadMoreEnabled()) {
                    setState(itemDimension >= Math.abs(scrollValue)? State.PULL_TO_REFRESH_BOTTOM: State.RELEASE_TO_REFRESH_BOTTOM);
                }
                getBounceFooterView().setVisibility(loadMoreEnabled() ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * 设置状态
     */
    private void setState(State s) {
        // The state is stored before the side effect runs, so the callbacks see the new state;
        // pull and release states are only recorded.
        this.mState = s;
        switch (s) {
            case REFRESHING:
                onRefreshing();
                break;
            case RESET:
                onReset();
                break;
            case LOADMORE:
                onLoadingMore();
                break;
        }
    }

    /**
     * 正在刷新
     */
    private void onRefreshing() {
        // The wrapper switches to REFRESH, turning the first row into a progress row, before
        // onRefresh is called.
        mRefreshAdapter.refreshing();
        getBounceHeaderView().setVisibility(View.INVISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    /**
     * 更新adapter
     */
    private void notifyDataSetChanged(final RecyclerView recyclerView){
        mRefreshAdapter.notifyDataSetChanged();
        // Deferred with post: it reads the last visible position, re-attaches the same adapter so
        // the item views are created again, then scrolls back to the saved position.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                recyclerView.setAdapter(mRefreshAdapter);
                layoutManager.scrollToPosition(lastVisibleItemPosition);
            }
        });
    }

    /**
     * 刷新加载更多中
     */
    private void onLoadingMore() {
        // loadingMore already notifies the adapter; the extra call below adds the deferred
        // re-attach with the position kept before the listener is told.
        mRefreshAdapter.loadingMore();
        getBounceFooterView().setVisibility(View.INVISIBLE);
        notifyDataSetChanged(getBounceView());
        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }

    }

    /**
     * 刷新完成
     */
    private void onRefreshComplete() {
        // Only ends an active refresh. The state stays REFRESHING during the 500 ms delay, so
        // pulls and releases are ignored until the header is shown again and RESET is set.
        if (isRefreshing()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    getBounceHeaderView().setVisibility(View.VISIBLE);
                    setState(State.RESET);
                }
            }, 500);
        }
    }

    /**
     * 加载更多完成
     */
    private void onLoadMoreComplete() {
        // Same delayed pattern as onRefreshComplete, for the footer and the LOADMORE state.
        if (isLoadingMore()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    getBounceFooterView().setVisibility(View.VISIBLE);
                    setState(State.RESET);
                }
            }, 500);
        }
    }

    /**
     * 重置
     */
    private void onReset() {
        // Returns the wrapper to NORMAL, which clears either progress row and triggers a full
        // rebind.
        mRefreshAdapter.resetRefreshing();
    }

    /**
     * 是否启用刷新
     */
    private boolean refreshEnabled() {
        return mOnRefreshListener != null;
    }

    /**
     * 是否启用加载更多
     */
    private boolean loadMoreEnabled() {
        return mOnLoadMoreListener != null;
    }

    /**
     * 是否正在刷新
     */
    private boolean isRefreshing() {
        return getState() == State.REFRESHING;
    }

    /**
     * 是否正在加载更多
     */
    private boolean isLoadingMore() {
        return getState() == State.LOADMORE;
    }

    /**
     * 获取状态
     */
    private State getState() {
        return mState;
    }

    // 状态枚举
    private enum State {
        PULL_TO_REFRESH_TOP, RELEASE_TO_REFRESH_TOP, PULL_TO_REFRESH_BOTTOM, RELEASE_TO_REFRESH_BOTTOM, REFRESHING, LOADMORE, LOADMORE_TOP, RESET, NONE
    }

    /**
     * Runs on every draw of the RecyclerView and reshapes each attached child by how far its
     * centre lies from the list centre along the scroll axis.
     */
    public static class TransformItemDecoration extends RecyclerView.ItemDecoration {
        boolean mIsVertical = true;
        /**
         * An effect is applied only when its value is nonzero (alpha and scale only when
         * positive); the single constructor overwrites all these defaults.
         */
        float mAlpha = -1f;
        int mXTranslate = 0;
        int mYTranslate = 0;
        int mRotation = 0;
        float mScaleX = 0f;
        float mScaleY = 0f;

        public TransformItemDecoration(boolean isVertical, float alpha, int translateX, int translateY,
                                       int rotation, float scaleX, float scaleY) {
            mIsVertical = isVertical;
            mAlpha = alpha;
            mXTranslate = translateX;
            mYTranslate = translateY;
            mRotation = rotation;
            mScaleX = scaleX;
            mScaleY = scaleY;
        }


        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            final int width = parent.getWidth();
            final int height = parent.getHeight();

            final int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                final View view = parent.getChildAt(i);
                updateItem(view, width, height);
            }
        }


        private void updateItem(View view, int width, int height) {
            int divideSpace;
            int origin;
            int length;
            if (mIsVertical) {
                divideSpace = height;
                length = view.getHeight();
                origin = view.getTop() + length / 2;

            } else {
                divideSpace = width;
                length = view.getWidth();
                origin = view.getLeft() + length / 2;
            }
            // effectsAmount is the item centre's offset from the list centre divided by half of
            // (list size + item size), using integer division, and clamped to [-1, 1]. Example:
            // list height 1000, item height 200, top 700: origin 800, 1/600 * (800 - 500) = 0.5.
            float effectsAmount = Math.min(
                    1.f,
                    Math.max(-1.f, 1.f / ((divideSpace + length) / 2) * (origin - divideSpace / 2)));

            // With alpha 0.4 and effectsAmount 0.5, the view alpha becomes 1 - 0.2 = 0.8; an item
            // at the centre stays fully opaque.
            if(mAlpha > 0.f){
                view.setAlpha(1 - mAlpha * Math.abs(effectsAmount));
            }
            // Both axes are set when either factor is positive, so an axis with factor 0 is set to
            // scale 1.
            if(mScaleX > 0 || mScaleY > 0){
                view.setScaleX(1 - mScaleX * Math.abs(effectsAmount));
                view.setScaleY(1 - mScaleY * Math.abs(effectsAmount));
            }
            // Rotation keeps the sign, so items before and after the centre turn in opposite
            // directions; the translations below use the absolute value and shift both sides the
            // same way.
            if(mRotation != 0){
                view.setRotation(mRotation * effectsAmount);
            }
            if(mXTranslate != 0){
                view.setTranslationX(mXTranslate * Math.abs(effectsAmount));
            }
            if(mYTranslate != 0){
                view.setTranslationY(mYTranslate * Math.abs(effectsAmount));
            }
        }
    }
}
