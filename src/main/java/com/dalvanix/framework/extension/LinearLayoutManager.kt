package com.dalvanix.framework.extension

import android.support.v7.widget.LinearLayoutManager

/**
 * 获取 RecyclerView 垂直的滚动距离
 */
fun LinearLayoutManager.getScrollYDistance(): Int {
    val position = findFirstVisibleItemPosition();
    // With no laid-out item there is nothing scrolled.
    val firstVisiableChildView = findViewByPosition(position) ?: return 0
    val itemHeight = firstVisiableChildView.height
    // Assumes every item is as tall as the first visible one; with mixed heights this is only an
    // estimate. Example: position 3, height 100, top -40 gives 340.
    return position * itemHeight - firstVisiableChildView.top
}
