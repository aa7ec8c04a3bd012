/*
 * Base screen for a pull-to-refresh list: onCreate builds the layout, hands refresh and load-more
 * gestures to subclass hooks and takes the RecyclerView adapter from the subclass. Subclasses fill
 * the shared data list. The ListView callbacks below read that list to choose between the list, an
 * empty view and an error view in the condition layout.
 */
package com.norberex.hd.activities

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.extension.completeRefresh
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.widgets.ConditionLayout
import com.dalvanix.framework.common.StatusBarUtil

import kotlinx.android.synthetic.main.activity_base_recycler_view.*

import java.util.ArrayList

abstract class BaseRecyclerActivity<T> : BaseMvpActivity(), ListView<T> {

    /**
     * Shared row list, typed Any so it can hold mixed row kinds; the empty and error checks below
     * look only at whether it is empty.
     */
    val data = ArrayList<Any>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_recycler_view)
        StatusBarUtil.setTransparent(this)
        val tabView = createTabView()
        if (tabView != null) {
            mTabContainer.addView(createTabView())
        }
        mRefreshView.setEnableLoadmore(true)
        mRefreshView.setEnableAutoLoadmore(false)
        mRefreshView.setOnRefreshListener {
            onRefresh()
        }
        mRefreshView.setOnLoadmoreListener {
            onLoadMore()
        }
        mRecyclerView.adapter = getAdapter()

        // Tapping the condition view acts as a retry: it shows the loading state and runs the same
        // refresh as a pull-down.
        mConditionLayout.setOnClickListener {
            loading()
            onRefresh()
        }
    }

    open fun createTabView(): View? {
        return null
    }

    abstract fun getAdapter(): RecyclerView.Adapter<*>

    abstract fun onRefresh()

    /**
     * No-op by default, so a load-more gesture does nothing unless a subclass overrides this.
     */
    open fun onLoadMore() {

    }


    fun setTitleText(res: Int) {
        mNavigationBar.setTitleText(res)
    }

    fun setTitleText(res: String) {
        mNavigationBar.setTitleText(res)
    }

    /**
     * Ends the refresh or load-more animation and also clears the loading state.
     */
    override fun refreshComplete() {
        mRefreshView.completeRefresh()
        completeLoading()
    }

    override fun checkEmptyState() {
        if (data.isEmpty()) {
            mConditionLayout.setCondition(ConditionLayout.Condition.Empty)
        } else {
            mConditionLayout.setCondition(ConditionLayout.Condition.Init)
        }
    }

    /**
     * The error view replaces the list only when there are no rows; with rows already shown, the
     * list stays visible.
     */
    override fun updateByThrowable(e: Throwable) {
        if (data.isEmpty()) {
            mConditionLayout.setConditionByThrowable(e)
        } else {
            mConditionLayout.setCondition(ConditionLayout.Condition.Init)
        }
    }

    val recyclerView: RecyclerView
        get() = mRecyclerView
}
