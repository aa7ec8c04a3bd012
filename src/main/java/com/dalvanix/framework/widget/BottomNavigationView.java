package com.dalvanix.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Bottom tab bar: each child added is a tab of equal width. A click on a tab, like setCurrentTab,
 * asks the listener first; the tab becomes current (selected) only when it returns true.
 */
public class BottomNavigationView extends LinearLayout {

    private int currentTab = 0;
    private OnTabClickListener onTabClickListener;

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(indexOfChild(v));
            }
        });
        child.setSelected(indexOfChild(child) == currentTab);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int index) {
        if (onTabClickListener == null || onTabClickListener.onTabClick(index, currentTab)) {
            currentTab = index;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == index);
            }
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    public interface OnTabClickListener {
        /**
         * @param index    被点击的标签
         * @param oldIndex 点击之前的标签
         * @return true 切换到被点击的标签
         */
        boolean onTabClick(int index, int oldIndex);
    }
}
