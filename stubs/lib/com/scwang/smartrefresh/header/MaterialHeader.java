// Replacement for the unserved library com.scwang.smartrefresh (1.0.x API), written for this app's calls:
// a refresh header showing the support library's material circular progress in the given colours;
// its arc grows with the pull and it spins while refreshing.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class MaterialHeader extends FrameLayout implements RefreshHeader {
    private final CircularProgressDrawable progress;

    /**
     * This stub has only a code constructor. The library's MaterialHeader also takes (Context,
     * AttributeSet), so it can be declared in XML; this one cannot.
     */
    public MaterialHeader(Context context) {
        super(context);
        progress = new CircularProgressDrawable(context);
        progress.setStyle(CircularProgressDrawable.DEFAULT);
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(progress);
        int size = (int) (40 * getResources().getDisplayMetrics().density), padding = size / 4;
        setPadding(0, padding, 0, padding);
        addView(imageView, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setColorSchemeColors(int... colors) {
        progress.setColorSchemeColors(colors);
    }

    @Override
    public void onPullingDown(float percent, int offset, int headerHeight, int extendHeight) {
        progress.setArrowEnabled(true);
        progress.setStartEndTrim(0f, Math.min(0.8f, percent * 0.8f));
        progress.setArrowScale(Math.min(1f, percent));
    }

    /** The load-more states concern the footer only. */
    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        setColorSchemeColors(colors);
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    /** A refresh starts: the circle spins. */
    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int extendHeight) {
        progress.setArrowEnabled(false);
        progress.start();
    }

    /** A refresh ends: the circle stops, and the header hides at once. */
    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        progress.stop();
        return 0;
    }
}
