/*
 * Shows a pull-to-refresh list of recommendation earnings, filled by RecommendEarningsPresenter,
 * which gets this fragment back as the view for its results. init adds top padding, shows the
 * loading state and starts the first load through onRefresh. Each row is drawn by the inline
 * adapter, which shares the base class's data list.
 */
package com.norberex.hd.activities.fragment

import android.support.v7.widget.RecyclerView
import com.norberex.hd.R
import com.norberex.hd.bean.Earnings
import com.norberex.hd.bean.RecommendEarnings
import com.norberex.hd.mvp.presenter.RecommendEarningsPresenter
import com.dalvanix.framework.common.adapter.BasicRecyclerAdapter
import com.dalvanix.framework.common.adapter.RecyclerViewHolder
import com.dalvanix.framework.extension.dip2px
import com.dalvanix.framework.extension.setPaddingTop

class RecommendEarningsDetailFragment : BasicListFragment<Earnings>() {

    private val presenter = RecommendEarningsPresenter()

    override fun init() {
        recyclerView.setPaddingTop(context.dip2px(10.0f))

        loading()
        onRefresh()
    }

    override fun onRefresh() {
        presenter.loadRecommendEarnings(true, this)
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    private val adapter = object : BasicRecyclerAdapter<Earnings>(R.layout.item_recommand_earnings, data) {

        override fun bindData(holder: RecyclerViewHolder, position: Int, data: Earnings) {
            // The cast throws ClassCastException if any Earnings that is not a RecommendEarnings
            // reaches this list.
            data as RecommendEarnings

            holder.text(R.id.mNameTextView, data.targetPersonName)
            holder.text(R.id.mAmountDescTextView, "￥${data.tranAmount}")
            holder.text(R.id.mDateTextView, data.tranTime)
            // Rows are recycled, so the description is cleared every time rather than left with an
            // older row's text.
            holder.text(R.id.mDescTextView, "")
        }
    }
}
