// Replacement for the unserved library com.scwang.smartrefresh (1.0.x API), written for this app's calls:
// the view shown below the content while it is pulled up and while loading more.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /** While dragging: percent is -offset / footerHeight. */
    void onPullingUp(float percent, int offset, int footerHeight, int extendHeight);

    /** On a release that does not start a load. */
    void onPullReleasing(float percent, int offset, int footerHeight, int extendHeight);

    /** Tells the footer there is no more to load; returns whether it shows that itself. */
    boolean setLoadmoreFinished(boolean finished);
}
