// Replacement for the unserved library com.bigkoo.convenientbanner, written for this app's calls:
// a ViewPager of pages built by a holder creator, with indicator dots at the bottom; once
// startTurning is called it moves to the next page on a timer, back to the first after the last.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.Collections;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {
    private final ViewPager pager;
    private final LinearLayout indicator;
    private List<T> data = Collections.emptyList();
    private int[] indicatorRes;
    private OnItemClickListener onItemClickListener;
    private long interval;
    private boolean turning;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!turning || data.size() < 2) return;
            int next = (pager.getCurrentItem() + 1) % data.size();
            // Wrapping to page 0 jumps back with no animation here, unlike the library, whose
            // looping pager keeps scrolling forward as if the pages had no end.
            pager.setCurrentItem(next, next != 0);
            postDelayed(this, interval);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        int margin = (int) (10 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = margin;
        addView(indicator, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public ConvenientBanner<T> setPages(final CBViewHolderCreator<? extends Holder<? super T>> creator, List<T> pages) {
        data = pages;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                Holder<? super T> holder = creator.createHolder();
                View view = holder.createView(getContext());
                holder.UpdateUI(getContext(), position, data.get(position));
                view.setOnClickListener(v -> {
                    if (onItemClickListener != null) onItemClickListener.onItemClick(position);
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        updateIndicator();
        return this;
    }

    /** res[0] marks the other pages, res[1] the current one. */
    public ConvenientBanner<T> setPageIndicator(int[] res) {
        indicatorRes = res;
        updateIndicator();
        return this;
    }

    private void updateIndicator() {
        indicator.removeAllViews();
        if (indicatorRes == null || data.size() < 2) return;
        int padding = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(padding, 0, padding, 0);
            dot.setImageResource(indicatorRes[i == pager.getCurrentItem() ? 1 : 0]);
            indicator.addView(dot);
        }
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * Touches do not pause the turning here, unlike the library, which stops the timer on touch
     * down and starts it again on release.
     */
    public ConvenientBanner<T> startTurning(long intervalMillis) {
        removeCallbacks(turn);
        interval = intervalMillis;
        turning = true;
        postDelayed(turn, interval);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turn);
    }
}
