/*
 * Opens from startActivity with the order as the "data" extra and asks LogisticsPresenter for its
 * logistics in onCreate. The answer comes back through the LogisticsView callbacks: setLogistics
 * fills the header and the trace list, and onLoadError only changes the empty text. The list's
 * empty view is attached only in these callbacks, so nothing shows in its place while loading.
 */
package com.norberex.hd.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.common.adapter.AbsListViewHolder
import com.dalvanix.framework.common.adapter.BasicListAdapter
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.bean.Logistics
import com.norberex.hd.bean.Order
import com.norberex.hd.mvp.presenter.LogisticsPresenter
import com.norberex.hd.mvp.view.LogisticsView
import kotlinx.android.synthetic.main.activity_order_logistics.*

/**
 * The logistics of a sent order: company, waybill number and the shipment's traces.
 */
class OrderLogisticsViewActivity : BaseMvpActivity(), LogisticsView {

    companion object {
        fun startActivity(ctx: Context, order: Order) {
            val intent = Intent(ctx.applicationContext, OrderLogisticsViewActivity::class.java)
            // The key must match the one onCreate reads back with getParcelableExtra.
            intent.putExtra("data", order)
            ctx.startActivity(intent)
        }
    }

    private val presenter = LogisticsPresenter(this)

    // Each row shows one trace's text and time, in the order of the list received.
    private val adapter = object : BasicListAdapter<Logistics.Trace>(R.layout.item_logistics_trace) {
        override fun bindData(holder: AbsListViewHolder, position: Int, data: Logistics.Trace) {
            holder.text(R.id.mTraceContextTextView, data.context)
            holder.text(R.id.mTraceTimeTextView, data.time)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_logistics)
        StatusBarUtil.setTransparent(this)
        mTraceListView.adapter = adapter
        presenter.loadLogistics(intent.getParcelableExtra("data"))
    }

    override fun setLogistics(logistics: Logistics) {
        // A missing company or number leaves just the label.
        mLogisticsCompanyTextView.text = "物流公司：${logistics.logisticsCompany ?: ""}"
        mLogisticsNumberTextView.text = "运单编号：${logistics.logisticsNumber ?: ""}"
        adapter.addAll(logistics.traces)
        // Attached after the traces are added, so the empty text shows only when the answer holds
        // no traces.
        mTraceListView.emptyView = mEmptyTextView
    }

    override fun onLoadError() {
        // The failure message reuses the same empty view by replacing its text.
        mEmptyTextView.text = "物流信息加载失败，请稍后再试!"
        mTraceListView.emptyView = mEmptyTextView
    }
}
