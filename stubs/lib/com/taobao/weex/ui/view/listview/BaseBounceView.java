// Replacement for the unserved (vendored) Weex list views (com.taobao.weex.ui.view.listview), written for
// the calls of BounceRecyclerView: a layout holding the scrolling view T between a header and a
// footer along its orientation. When T is at its start (or end) and is dragged further, the drag
// moves T at half the finger's distance and reports it to onPullStateChanged (negative values for a
// pull from the start); lifting the finger calls onTouchActionUp, which moves T back.
package com.taobao.weex.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class BaseBounceView<T extends View> extends FrameLayout {
    private final int orientation;
    private final T bounceView;
    private final IRefreshLayout headerView, footerView;
    private final int touchSlop;
    private float downPosition;
    /** -1 while pulling from the start, 1 while pulling from the end, 0 otherwise. */
    private int pullDirection;
    /** How far T is moved: negative towards the end (a pull from the start), positive towards the start. */
    private int pull;

    public BaseBounceView(Context context, int orientation) {
        this(context, null, orientation);
    }

    /** orientation is 1 (vertical) or 0 (horizontal). */
    public BaseBounceView(Context context, AttributeSet attrs, int orientation) {
        super(context, attrs);
        this.orientation = orientation;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        bounceView = createBounceView(context);
        headerView = createBounceHeaderView(context);
        footerView = createBounceFooterView(context);
        addView(headerView.getView(), new LayoutParams(isVertical() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                isVertical() ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT));
        addView(bounceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(footerView.getView(), new LayoutParams(isVertical() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                isVertical() ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT));
    }

    public abstract boolean isReadyForPullFromStart();

    public abstract boolean isReadyForPullFromEnd();

    public abstract T createBounceView(Context context);

    public abstract IRefreshLayout createBounceHeaderView(Context context);

    public abstract IRefreshLayout createBounceFooterView(Context context);

    public T getBounceView() {
        return bounceView;
    }

    public IRefreshLayout getBounceHeaderView() {
        return headerView;
    }

    public IRefreshLayout getBounceFooterView() {
        return footerView;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isVertical() {
        return orientation == 1;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left, height = bottom - top, dx = isVertical() ? 0 : -pull, dy = isVertical() ? -pull : 0;
        bounceView.layout(dx, dy, dx + width, dy + height);
        View header = headerView.getView(), footer = footerView.getView();
        if (isVertical()) {
            header.layout(0, dy - header.getMeasuredHeight(), width, dy);
            footer.layout(0, dy + height, width, dy + height + footer.getMeasuredHeight());
        } else {
            header.layout(dx - header.getMeasuredWidth(), 0, dx, height);
            footer.layout(dx + width, 0, dx + width + footer.getMeasuredWidth(), height);
        }
    }

    private float position(MotionEvent event) {
        return isVertical() ? event.getY() : event.getX();
    }

    private int pullDirection(float distance) {
        if (Math.abs(distance) < touchSlop) return 0;
        if (distance > 0 && isReadyForPullFromStart()) return -1;
        if (distance < 0 && isReadyForPullFromEnd()) return 1;
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downPosition = position(event);
            pullDirection = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pullDirection == 0) {
            pullDirection = pullDirection(position(event) - downPosition);
        }
        return pullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = position(event);
                pullDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float distance = position(event) - downPosition;
                if (pullDirection == 0) pullDirection = pullDirection(distance);
                if (pullDirection != 0) {
                    pull = pullDirection < 0 ? Math.min(0, (int) (-distance / 2)) : Math.max(0, (int) (-distance / 2));
                    requestLayout();
                    onPullStateChanged(itemDimension(pullDirection < 0 ? headerView : footerView), pull);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchActionUp();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** The release threshold: the size of the header (footer) along the orientation, at least 50dp. */
    private int itemDimension(IRefreshLayout layout) {
        View view = layout.getView();
        int size = isVertical() ? view.getHeight() : view.getWidth();
        return Math.max(size, (int) (50 * getResources().getDisplayMetrics().density));
    }

    /** Called while pulling with the release threshold and the signed pull distance. */
    protected void onPullStateChanged(int itemDimension, int scrollValue) {
    }

    /** Called when the finger lifts: the pull ends and the bounce view moves back. */
    protected void onTouchActionUp() {
        pullDirection = 0;
        pull = 0;
        requestLayout();
    }
}
