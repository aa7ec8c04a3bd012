package com.dalvanix.framework.extension

import android.support.v7.widget.LinearLayoutManager

/**
 * 获取 RecyclerView 垂直的滚动距离
 */
fun LinearLayoutManager.getScrollYDistance(): Int {
    val position = findFirstVisibleItemPosition();
    val firstVisiableChildView = findViewByPosition(position);
    val itemHeight = firstVisiableChildView.height
    // Assumes every item is as tall as the first visible one; with mixed heights this is only an
    // estimate. Example: position 3, height 100, top -40 gives 340.
    return position * itemHeight - firstVisiableChildView.top
}
