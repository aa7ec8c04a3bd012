/*
 * Repeats the paged-list callbacks of ListView, except that each takes a type Int selecting which
 * list the call targets.
 */
package com.norberex.hd.mvp.view

import com.dalvanix.framework.mvp.IView

interface BaseTabPagerView : IView {


    fun <T> setData(type: Int, refresh: Boolean, hasMore: Boolean, data: List<T>)

    fun updateByThrowable(type: Int, e: Throwable)

    fun refreshComplete(type: Int)

    fun checkEmptyState(type: Int)
}
