/*
 * A RelativeLayout that, when given a positive width ratio and a positive height ratio, derives
 * its height from the width it is measured with. The ratios come from the RatioFrameLayout
 * styleable attributes at construction or from setRatio, and onMeasure reads them on every pass.
 * If either ratio is missing or not positive, it measures like a plain RelativeLayout.
 */
package com.dalvanix.framework.widget.ratiolayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dalvanix.framework.R;

public class RatioRelativeLayout extends RelativeLayout {

    /**
     * -1 means no ratio, and any value of zero or below turns the ratio sizing off.
     */
    private int widthRatio = -1;
    private int heightRatio = -1;

    public RatioRelativeLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public RatioRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RatioRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 适用于API 21 版本以上
     */
    public RatioRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context ctx, AttributeSet attrs) {
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout);
        widthRatio = typedArray.getInteger(R.styleable.RatioFrameLayout_ratio_width, -1);
        heightRatio = typedArray.getInteger(R.styleable.RatioFrameLayout_ratio_height, -1);
        typedArray.recycle();
    }

    /**
     * Requests a new layout, so the height follows the new ratio at once.
     */
    public void setRatio(int widthRatio, int heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthRatio > 0 && heightRatio > 0) {
            // The width is settled first so getMeasuredWidth below can read it. With a zero
            // minimum, getDefaultSize takes the spec's size for both AT_MOST and EXACTLY.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));

            int childHeightMeasureSpec;

            int childWidthSize = getMeasuredWidth();

            // Integer math: a width of 1080 with a 16:9 ratio gives 9 * 1080 / 16 = 607, and the
            // fraction is dropped. The EXACTLY mode makes the parent's own height limit no longer
            // apply.
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec((heightRatio * childWidthSize) / widthRatio, MeasureSpec.EXACTLY);
            // The width spec passes through unchanged, and the parent class measures the children
            // and sets the final size against the forced height.
            super.onMeasure(widthMeasureSpec, childHeightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
