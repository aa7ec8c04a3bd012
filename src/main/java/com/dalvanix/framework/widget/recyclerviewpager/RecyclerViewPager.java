/*
 * A RecyclerView that replaces its fling with a fixed 500 ms vertical scroll driven by a Scroller.
 * The touch handler records where the finger left the screen. The fling listener plans a scroll
 * from that y to the top or bottom edge. Each draw pass then advances the Scroller and scrolls by
 * the change since the last frame, moving startY along.
 */
package com.dalvanix.framework.widget.recyclerviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

public class RecyclerViewPager extends RecyclerView {


    //Scroller类让数据在指定的时间内完成变化，使用前需要设定初始点和目标点
    private Scroller mScroller;
    private int startX;
    /**
     * Shared by the touch handler, the fling listener and onDraw, and overwritten with the
     * Scroller's current y on each animated frame.
     */
    private int startY;

    public RecyclerViewPager(Context context) {
        super(context);
        init();
    }

    public RecyclerViewPager(Context ctx, @Nullable AttributeSet attrs) {
        super(ctx, attrs);
        init();
    }

    public RecyclerViewPager(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());

        // Returning true from onFling keeps RecyclerView from running its own fling on top of the
        // Scroller's.
        super.setOnFlingListener(new OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                int dy;
                // Negative velocity scrolls by -startY and positive velocity by getHeight() -
                // startY. For example, a height of 1000 and a startY of 300 give -300 or 700.
                if (velocityY < 0) {//向下抛
                    dy = 0 - startY;//fixme: 如果headerView需要滚动，dy需要进行处理
                } else {
                    dy = getHeight() - startY;//fixme: 如果底部需要滚动，dy需要进行处理
                }
                // The scroll always lasts 500 ms, and invalidate makes onDraw run so the first
                // step is taken.
                mScroller.startScroll(0, startY, 0, dy, 500);
                invalidate();
                return true;
            }
        });
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        // computeScrollOffset returns true while the scroll is still running and moves its current
        // position forward.
        if (mScroller.computeScrollOffset()) {
            mScroller.getCurrX();
            int y = mScroller.getCurrY();
            // The view scrolls by the step since the previous frame, not by the total. A Scroller
            // y going 300, 340, 400 gives steps of 40 and then 60.
            int dy = y - startY;
            scrollBy(0, dy);
            startY = y;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only the lifting touch is recorded, which is the point a fling starts from.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            startX = (int) e.getX();
            startY = (int) e.getY();
        }
        return super.onTouchEvent(e);
    }


}
