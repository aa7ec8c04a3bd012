// Replacement for the unserved library com.scwang.smartrefresh (1.0.x API), written for this app's calls:
// a layout around one content view with a refresh header above it and a load-more footer below.
// Dragging the content down at its top (or autoRefresh) starts a refresh, dragging it up at its
// end (or, with auto load on, scrolling it to its end) starts a load; header and footer move with
// the content and stay shown until finishRefresh / finishLoadmore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreater headerCreater;
    private static DefaultRefreshFooterCreater footerCreater;

    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    /** The load-more state; a refresh is tracked by refreshing alone. */
    private RefreshState state = RefreshState.None;
    private boolean refreshing;
    /** Content offset: > 0 shows the header, < 0 the footer. */
    private int spinner;
    private int headerHeight, footerHeight;
    private boolean enableLoadmore, loadmoreSetByCaller, enableAutoLoadmore = true, scrollContentWhenLoaded = true;
    private float downY;
    /** 1 while the content is dragged down, -1 while dragged up, 0 otherwise. */
    private int dragDirection;
    private final int touchSlop;
    private final RefreshKernel kernel = () -> this;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        headerCreater = creater;
    }

    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
        footerCreater = creater;
    }

    /** The XML may hold a header and a footer besides the content; missing ones come from the creaters. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) header = (RefreshHeader) child;
            else if (child instanceof RefreshFooter) footer = (RefreshFooter) child;
            else if (content == null) content = child;
        }
        if (header == null) {
            header = headerCreater != null ? headerCreater.createRefreshHeader(getContext(), this) : new MaterialHeader(getContext());
            addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (footer == null && footerCreater != null) {
            footer = footerCreater.createRefreshFooter(getContext(), this);
            addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (content != null) {
            scrollable().setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                if (enableAutoLoadmore && v.canScrollVertically(-1) && !v.canScrollVertically(1)) autoLoadmore();
            });
        }
    }

    /** The view inside the content that scrolls (the content itself when none does). */
    private View scrollable() {
        View found = findScrollable(content);
        return found != null ? found : content;
    }

    private static View findScrollable(View view) {
        if (view instanceof AbsListView || view instanceof ScrollingView || view instanceof ScrollView || view instanceof WebView) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findScrollable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View headerView = header != null ? header.getView() : null, footerView = footer != null ? footer.getView() : null;
        if (headerView != null && headerHeight != headerView.getMeasuredHeight()) {
            headerHeight = headerView.getMeasuredHeight();
            header.onInitialized(kernel, headerHeight, headerHeight);
        }
        if (footerView != null && footerHeight != footerView.getMeasuredHeight()) {
            footerHeight = footerView.getMeasuredHeight();
            footer.onInitialized(kernel, footerHeight, footerHeight);
        }
        if (refreshing) spinner = headerHeight;
        else if (state == RefreshState.Loading) spinner = -footerHeight;
        int contentTop = getPaddingTop() + spinner, contentBottom = bottom - top - getPaddingBottom() + spinner;
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int l = getPaddingLeft() + lp.leftMargin;
            content.layout(l, contentTop + lp.topMargin, l + content.getMeasuredWidth(), contentTop + lp.topMargin + content.getMeasuredHeight());
        }
        if (headerView != null) {
            headerView.layout(getPaddingLeft(), contentTop - headerHeight, getPaddingLeft() + headerView.getMeasuredWidth(), contentTop);
        }
        if (footerView != null) {
            footerView.layout(getPaddingLeft(), contentBottom, getPaddingLeft() + footerView.getMeasuredWidth(), contentBottom + footerHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragDirection = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragDirection == 0) {
            dragDirection = dragDirection(event.getY() - downY);
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dragDirection == 0) dragDirection = dragDirection(dy);
                if (dragDirection != 0) moveSpinner((int) (dy / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int dragDirection(float dy) {
        if (refreshing || state != RefreshState.None || Math.abs(dy) < touchSlop || content == null) return 0;
        View view = scrollable();
        if (dy > 0 && header != null && !view.canScrollVertically(-1)) return 1;
        if (dy < 0 && enableLoadmore && footer != null && !view.canScrollVertically(1)) return -1;
        return 0;
    }

    /** Follows the finger at half its distance, up to twice the header's (footer's) height. */
    private void moveSpinner(int offset) {
        if (dragDirection > 0) {
            spinner = Math.max(0, Math.min(offset, 2 * headerHeight));
            header.onPullingDown(headerHeight == 0 ? 1f : (float) spinner / headerHeight, spinner, headerHeight, headerHeight);
        } else {
            spinner = Math.min(0, Math.max(offset, -2 * footerHeight));
            footer.onPullingUp(footerHeight == 0 ? 1f : (float) -spinner / footerHeight, -spinner, footerHeight, footerHeight);
            setState(-spinner >= footerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullToUpLoad);
        }
        requestLayout();
    }

    private void release() {
        int direction = dragDirection;
        dragDirection = 0;
        if (direction > 0 && spinner >= headerHeight) {
            autoRefresh();
        } else if (state == RefreshState.ReleaseToLoad) {
            autoLoadmore();
        } else if (direction > 0) {
            reset();
        } else if (direction < 0) {
            footer.onPullReleasing((float) -spinner / Math.max(1, footerHeight), -spinner, footerHeight, footerHeight);
            reset();
        }
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) return;
        state = newState;
        // Only load states reach the header and footer here. The library also passes refresh
        // states, such as PullDownToRefresh and Refreshing, to onStateChanged.
        if (header != null) header.onStateChanged(this, oldState, newState);
        if (footer != null) footer.onStateChanged(this, oldState, newState);
    }

    /**
     * The content snaps back on the next layout with no animation, whereas the library animates
     * the spinner back.
     */
    private void reset() {
        refreshing = false;
        spinner = 0;
        setState(RefreshState.None);
        requestLayout();
    }

    /** Starts a refresh unless one (or a load) is under way; returns whether it started. */
    public boolean autoRefresh() {
        // The header jumps straight to full height on the next layout, whereas the library
        // animates the pull-down first.
        if (refreshing || state != RefreshState.None) return false;
        refreshing = true;
        if (header != null) header.onStartAnimator(this, headerHeight, headerHeight);
        requestLayout();
        if (refreshListener != null) refreshListener.onRefresh(this);
        return true;
    }

    /** Starts a load unless loading is off or a refresh (or load) is under way; returns whether it started. */
    public boolean autoLoadmore() {
        if (refreshing || state != RefreshState.None && state != RefreshState.ReleaseToLoad || !enableLoadmore) return false;
        setState(RefreshState.Loading);
        if (footer != null) footer.onStartAnimator(this, footerHeight, footerHeight);
        requestLayout();
        if (loadmoreListener != null) loadmoreListener.onLoadmore(this);
        return true;
    }

    @Override
    public void finishRefresh() {
        if (!refreshing) return;
        finish(header);
    }

    @Override
    public void finishLoadmore() {
        if (state != RefreshState.Loading) return;
        finish(footer);
        if (scrollContentWhenLoaded && content != null) {
            // Once the new rows are laid out, scroll them into the place the footer took.
            final int distance = footerHeight;
            post(() -> {
                View view = scrollable();
                if (view instanceof AbsListView) ((AbsListView) view).scrollListBy(distance);
                else view.scrollBy(0, distance);
            });
        }
    }

    private void finish(RefreshInternal shown) {
        int delay = shown != null ? shown.onFinish(this, true) : 0;
        if (delay > 0) postDelayed(this::reset, delay);
        else reset();
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isLoading() {
        return state == RefreshState.Loading;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Setting a listener turns loading on, unless the caller has set it with setEnableLoadmore. */
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        if (!loadmoreSetByCaller) enableLoadmore = listener != null;
    }

    public boolean isEnableLoadmore() {
        return enableLoadmore;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        loadmoreSetByCaller = true;
    }

    /** Whether scrolling the content to its end starts a load (on by default). */
    public void setEnableAutoLoadmore(boolean enable) {
        enableAutoLoadmore = enable;
    }

    /** Whether the content scrolls on by the footer's height when a load finishes (on by default). */
    public void setEnableScrollContentWhenLoaded(boolean enable) {
        scrollContentWhenLoaded = enable;
    }
}
