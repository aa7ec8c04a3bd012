/*
 * A horizontal row of ImageView dots, one per page, with the current page drawn using the selected
 * image and layout params. setCount rebuilds the dots, or clears them when the count is 1 or less.
 * setCurrentIndex clamps the index and restyles the dots. The image, size and margin setters
 * rebuild the row only if dots already exist; otherwise their values take effect at the next
 * setCount.
 */
package com.norberex.hd.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.LinkedList;

public class PagedIndicatorView extends LinearLayout {
    /**
     * Index 0 holds the normal image resource and index 1 the selected one.
     */
    private int[] indicator = new int[2];
    /**
     * Both param sets start as MATCH_PARENT until a size setter runs. Each is a single shared
     * object that every dot in that state uses.
     */
    private LinearLayout.LayoutParams indicatorNormalLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private LinearLayout.LayoutParams indicatorSelectedLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private LinkedList<ImageView> indicatorViews = new LinkedList<>();
    private int count = 0;
    /**
     * Kept even before any dots exist, so a later build marks the right dot.
     */
    private int selectedIndex = 0;

    public PagedIndicatorView(Context context) {
        super(context);
        init();
    }

    public PagedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    public void setIndicator(int normal, int selected){
        indicator[0] = normal;
        indicator[1] = selected;
        if(indicatorViews.size() > 0){
            initIndicatorViews();
        }
    }

    public void setIndicatorSize(int width, int height){
        indicatorNormalLayoutParams.width = width;
        indicatorNormalLayoutParams.height = height;
        if(indicatorViews.size() > 0){
            initIndicatorViews();
        }
    }

    public void setIndicatorSelectedSize(int width, int height){
        indicatorSelectedLayoutParams.width = width;
        indicatorSelectedLayoutParams.height = height;
        if(indicatorViews.size() > 0){
            initIndicatorViews();
        }
    }

    public void setIndicatorItemMargin(int marginLeft, int marginTop, int marginRight, int marginBottom){
        indicatorNormalLayoutParams.leftMargin = marginLeft;
        indicatorNormalLayoutParams.topMargin = marginTop;
        indicatorNormalLayoutParams.rightMargin = marginRight;
        indicatorNormalLayoutParams.bottomMargin = marginBottom;
        indicatorSelectedLayoutParams.leftMargin = marginLeft;
        indicatorSelectedLayoutParams.topMargin = marginTop;
        indicatorSelectedLayoutParams.rightMargin = marginRight;
        indicatorSelectedLayoutParams.bottomMargin = marginBottom;
        if(indicatorViews.size() > 0){
            initIndicatorViews();
        }
    }

    public void setCount(int count){
        this.count = count;
        if(count > 1) {
            removeAllViews();
            initIndicatorViews();
        }else{
            removeAllViews();
        }
    }

    /**
     * Clamps into range first: with a count of 4, index 9 becomes 3 and index -2 becomes 0.
     */
    public void setCurrentIndex(int index){
        if(index > count - 1){
            index = count - 1;
        }else if(index < 0){
            index = 0;
        }
        selectedIndex = index;
        if(indicatorViews.size() == 0){
            // indicator 没有初始化过
            return;
        }
        // Swaps both the image and the params, so a selected dot can differ in size from the
        // others.
        for(int i = 0; i < count; i++){
            ImageView view = indicatorViews.get(i);
            if(i == selectedIndex){
                view.setImageResource(indicator[1]);
                view.setLayoutParams(indicatorSelectedLayoutParams);
            }else{
                view.setImageResource(indicator[0]);
                view.setLayoutParams(indicatorNormalLayoutParams);
            }
        }
    }

    /**
     * Because the list is cleared first, each pass creates and appends a new ImageView and adds it
     * with the params for its position.
     */
    private void initIndicatorViews() {
        // 重建前移除旧的指示器，避免重复添加
        removeAllViews();
        indicatorViews.clear();
        for(int i = 0; i < count; i++) {
            ImageView view = null;
            if(i < indicatorViews.size()){
                view = indicatorViews.get(i);
            }else{
                view = new ImageView(getContext());
                indicatorViews.add(view);
            }
            if(i == selectedIndex){
                view.setImageResource(indicator[1]);
                if(view.getParent() == null) {
                    addView(view, indicatorSelectedLayoutParams);
                }
            }else {
                view.setImageResource(indicator[0]);
                if(view.getParent() == null) {
                    addView(view, indicatorNormalLayoutParams);
                }
            }
        }
    }
}
