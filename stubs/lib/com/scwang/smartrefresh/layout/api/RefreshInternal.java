// Replacement for the unserved library com.scwang.smartrefresh (1.0.x API), written for this app's calls:
// what a header and a footer both implement; the layout calls these as its state changes.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshInternal {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Called once the view is measured: height is its own, extendHeight how far it may be pulled beyond. */
    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    boolean isSupportHorizontalDrag();

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    /** Called when a refresh or a load starts. */
    void onStartAnimator(RefreshLayout layout, int height, int extendHeight);

    /** Called when a refresh or a load finishes; returns how many ms to keep showing before hiding. */
    int onFinish(RefreshLayout layout, boolean success);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
