/*
 * Abstract base for list screens built on a platform ListView inside a refresh layout, with a
 * navigation bar and an optional tab area. Subclasses supply the adapter, the refresh action and,
 * if needed, load-more and a tab view. The ListView-interface overrides read the adapter's
 * emptiness to choose the condition shown.
 */
package com.norberex.hd.activities

import android.os.Bundle
import android.view.View
import android.widget.BaseAdapter
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.extension.completeRefresh
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.widgets.ConditionLayout
import com.dalvanix.framework.common.StatusBarUtil
import kotlinx.android.synthetic.main.activity_base_list.*

abstract class BaseListActivity<T> : BaseMvpActivity(), ListView<T> {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_base_list)

        StatusBarUtil.setTransparent(this)

        // If the first call returns a view, createTabView runs a second time, and the view from
        // that second call is the one added.
        createTabView()?.let { mTabContainer.addView(createTabView()) }

        mRefreshView.setOnRefreshListener { onRefresh() }
        mRefreshView.setOnLoadmoreListener { onLoadMore() }

        // The empty checks below call getAdapter() again, so they match the attached list only if
        // it returns the same adapter each time.
        mListView.adapter = getAdapter()

        // Tapping the condition layout, such as an empty or error state, shows loading and
        // refreshes again.
        mConditionLayout.setOnClickListener {
            loading()
            onRefresh()
        }
    }

    fun setTitleText(res: Int) {
        mNavigationBar.setTitleText(res)
    }

    fun setTitleText(res: String) {
        mNavigationBar.setTitleText(res)
    }

    open fun createTabView(): View? = null
    abstract fun onRefresh()
    // Load-more does nothing unless overridden, though the refresh view still fires it.
    open fun onLoadMore() {}
    abstract fun getAdapter(): BaseAdapter

    override fun checkEmptyState() {
        val adapter = getAdapter()
        if (adapter.isEmpty) {
            mConditionLayout.condition = ConditionLayout.Condition.Empty
        } else {
            mConditionLayout.condition = ConditionLayout.Condition.Init
        }
    }

    // On failure with an empty adapter the error condition is shown; rows that already exist stay
    // visible, with the layout reset to Init.
    override fun updateByThrowable(e: Throwable) {
        val adapter = getAdapter()
        if (adapter.isEmpty) {
            mConditionLayout.setConditionByThrowable(e)
        } else {
            mConditionLayout.condition = ConditionLayout.Condition.Init
        }
    }

    override fun refreshComplete() {
        completeLoading()
        mRefreshView.completeRefresh()
    }


    // Gives subclasses the underlying list widget, for example to add headers or item click
    // handlers.
    val listView: android.widget.ListView
        get() {
            return mListView
        }
}
