// Replacement for the unserved library com.scwang.smartrefresh (1.0.x API), written for this app's calls:
// the load-more states the layout passes through and reports to its header and footer (a refresh
// is told to the header through onStartAnimator / onFinish). These four are all the footer's
// exhaustive 'when' names.
package com.scwang.smartrefresh.layout.constant;

/**
 * The library's enum also holds refresh states such as Refreshing.
 */
public enum RefreshState {
    None, PullToUpLoad, ReleaseToLoad, Loading
}
