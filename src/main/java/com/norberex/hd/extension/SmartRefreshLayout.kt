/*
 * Ends whichever operation the layout is running, finishing a pull refresh before a load-more;
 * when neither is active, nothing happens.
 */
package com.norberex.hd.extension

import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * SmartRefreshLayout的扩展方法
 */

/**
 * 根据当前的状态，完成刷新或加载操作
 */
fun SmartRefreshLayout.completeRefresh() {
    if (isRefreshing)
        finishRefresh()
    else if (isLoading)
        finishLoadmore()
}
