/*
 * Lists withdrawal records page by page. Refresh loads the first page, load-more asks
 * WithdrawRecordPresenter for the next one, and the presenter delivers results to this fragment
 * through setData.
 */
package com.norberex.hd.activities.fragment

import android.support.v7.widget.RecyclerView
import com.norberex.hd.R
import com.norberex.hd.bean.WithdrawRecord
import com.norberex.hd.mvp.presenter.WithdrawRecordPresenter

class WithdrawRecordFragment : BasicListFragment<WithdrawRecord>() {

    private val presenter = WithdrawRecordPresenter(this)

    override fun init() {
        // This adapter is built without a list, so it gets the shared data list here before the
        // first load fills it.
        adapter.setDatas(data)
        loading()

        presenter.loadWithdrawRecord(true)
    }

    override fun onRefresh() {
        presenter.loadWithdrawRecord(true)
    }

    override fun onLoadMore() {
        // false asks for the next page, to be added to the rows already shown.
        presenter.loadWithdrawRecord(false)
    }

    /**
     * Only delegates to the base class, which applies the refresh and hasMore flags.
     */
    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<WithdrawRecord>) {
        super.setData(refresh, hasMore, data)
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    private val adapter = WithdrawRecordAdapter(R.layout.item_withdraw_record)
}
