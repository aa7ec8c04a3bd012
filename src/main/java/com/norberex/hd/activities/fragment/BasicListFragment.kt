/*
 * Abstract list screen that inflates a refreshable recycler layout and connects pull-to-refresh,
 * load-more and tap-to-retry on the condition view to subclass hooks, then calls init. Presenters
 * push pages through setData. setData replaces or extends the shared data list and notifies the
 * adapter returned by getAdapter. checkEmptyState and updateByThrowable switch the condition view
 * depending on whether data is empty.
 */
package com.norberex.hd.activities.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norberex.hd.R
import com.norberex.hd.extension.completeRefresh
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.widgets.ConditionLayout
import kotlinx.android.synthetic.main.fragment_base_list.*

abstract class BasicListFragment<T>:BaseMvpFragment(), ListView<T> {

    // -1 means no type has been chosen yet, so the first setType call with 0 or 1 always differs
    // from it.
    @JvmField protected var type=-1
    val data=ArrayList<T>()
    abstract fun getAdapter():RecyclerView.Adapter<*>
    open fun onLoadMore(){}
    abstract fun onRefresh()
    abstract fun init()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base_list,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tapping the condition view shows the load dialog before reloading, while pull-to-refresh
        // relies on the refresh view's own indicator.
        mConditionLayout.setOnClickListener {
            loading()
            onRefresh()
        }
        mRefreshView.setOnRefreshListener {
            onRefresh()
        }
        mRefreshView.setOnLoadmoreListener {
            onLoadMore()
        }
        mRecyclerView.layoutManager=LinearLayoutManager(context)
        // getAdapter is called here and again in setData, so it has to return the same instance
        // each time.
        mRecyclerView.adapter=getAdapter()
        // init runs last, after the listeners and adapter are in place, so it can start loading at
        // once.
        init()
    }

    fun getType()=type

    open fun setType(type:Int):BasicListFragment<T>{
        this.type=type
        return this
    }

    fun getRefreshView()= mRefreshView

    val recyclerView get() = mRecyclerView


    // With items present, the condition view goes back to Init so the list shows.
    override fun checkEmptyState() {
        if (data.isEmpty()){
            mConditionLayout.setCondition(ConditionLayout.Condition.Empty)
        }else{
            mConditionLayout.setCondition(ConditionLayout.Condition.Init)
        }
    }

    // An error replaces the list only when nothing has loaded; if items are already shown, the
    // error is dropped and they stay visible.
    override fun updateByThrowable(e: Throwable) {
        if (data.isEmpty()){
            mConditionLayout.setConditionByThrowable(e)
        }else{
            mConditionLayout.setCondition(ConditionLayout.Condition.Init)
        }
    }

    // With 10 items, a refresh of 5 leaves 5 and a load-more of 5 leaves 15; hasMore is not used
    // here.
    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<T>) {
        if (refresh)this.data.clear()
        this.data.addAll(data)
        getAdapter().notifyDataSetChanged()
    }

    override fun refreshComplete() {
        completeLoading()
        // The refresh view is touched only while isCreated reports true, since a result can arrive
        // after the view is gone.
        if (isCreated()){
            mRefreshView.completeRefresh()
        }
    }

}
