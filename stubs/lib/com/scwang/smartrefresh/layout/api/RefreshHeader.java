// Replacement for the unserved library com.scwang.smartrefresh (1.0.x API), written for this app's calls:
// the view shown above the content while it is pulled down and while refreshing.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
    /** While dragging: percent is offset / headerHeight. */
    void onPullingDown(float percent, int offset, int headerHeight, int extendHeight);
}
