/*
 * Declares the generic paged-list callbacks; the in variance lets a ListView of a supertype stand
 * where a subtype's list view is expected.
 */
package com.norberex.hd.mvp.view

import com.dalvanix.framework.mvp.IView

/**
 * 列表View
 */
interface ListView<in T> : IView {

    fun setData(refresh: Boolean, hasMore: Boolean, data: List<T>)

    fun updateByThrowable(e: Throwable)

    fun refreshComplete()

    fun checkEmptyState()
}
