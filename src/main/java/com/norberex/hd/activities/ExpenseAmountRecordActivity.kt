/*
 * Lists expense amount records, filtered by whichever tab of a radio group is checked. The index
 * of the checked tab is stored in flag and passed to ExpenseAmountPresenter on every load, and the
 * presenter returns rows through setData into a BasicListAdapter. A refresh clears the adapter
 * before adding rows, while load-more only appends.
 */
package com.norberex.hd.activities

import android.os.Bundle
import android.view.View
import android.widget.BaseAdapter
import android.widget.RadioGroup
import com.norberex.hd.R
import com.norberex.hd.bean.ExpenseAmountRecord
import com.norberex.hd.mvp.presenter.ExpenseAmountPresenter
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.common.adapter.AbsListViewHolder
import com.dalvanix.framework.common.adapter.BasicListAdapter

class ExpenseAmountRecordActivity : BaseListActivity<ExpenseAmountRecord>() {

    private var adapter: BasicListAdapter<ExpenseAmountRecord> = object : BasicListAdapter<ExpenseAmountRecord>() {
        override fun bindData(holder: AbsListViewHolder?, position: Int, data: ExpenseAmountRecord?) {
        }
    }
    private val presenter = ExpenseAmountPresenter()
    /**
     * Index of the checked tab among the radio group's children. It stays 0 until the tab changes,
     * so the first load in onCreate uses 0.
     */
    private var flag: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTransparent(this)
        setTitleText(R.string.expense_amount_detail)
        loading()
        // Starts the first load directly in onCreate, because this activity has no onResume
        // reload.
        onRefresh()
    }

    override fun createTabView(): View {
        val mTabRadioGroup = View.inflate(this, R.layout.tab_expense_amount_record, null) as RadioGroup
        // Any tab change drops the current rows and reloads from the first page, with the tab's
        // index as the flag.
        mTabRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            flag = group.indexOfChild(group.findViewById(checkedId))
            loading()
            onRefresh()
        }
        return mTabRadioGroup
    }

    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<ExpenseAmountRecord>) {
        if (refresh) {
            adapter.clear()
        }
        adapter.addAll(data)
    }

    override fun onRefresh() {
        // true asks for the first page for the current flag, and onLoadMore passes false to get
        // the next one.
        presenter.loadExpenseAmountRecord(this, true, flag)
    }

    override fun onLoadMore() {
        presenter.loadExpenseAmountRecord(this, false, flag)
    }

    override fun getAdapter(): BaseAdapter {
        return adapter
    }
}
