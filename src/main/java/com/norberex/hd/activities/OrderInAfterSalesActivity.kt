/*
 * Shows the user's orders of type Type_On_After_Sales as a RecyclerView list on top of
 * BaseRecyclerActivity. onRefresh and onLoadMore ask OrderPresenter to load a page, passing this
 * activity, and the results come back through setData. setData clears the adapter on a refresh and
 * otherwise appends. Each row shows product details and a status label chosen from status and
 * shopState, and tapping a row opens the order detail. The activity is registered with EventBus
 * from onCreate until onDestroy, so a cancellation event removes that order from the list.
 * ConditionLayout shows an empty or error state only while the adapter has no items.
 */
package com.norberex.hd.activities

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norberex.hd.R
import com.norberex.hd.bean.Order
import com.norberex.hd.common.EventKeys
import com.norberex.hd.mvp.presenter.OrderPresenter
import com.norberex.hd.widgets.ConditionLayout
import com.dalvanix.framework.common.adapter.BasicRecyclerAdapter
import com.dalvanix.framework.common.adapter.RecyclerViewHolder
import com.dalvanix.framework.extension.append
import com.dalvanix.framework.extension.setTextColorRes
import com.dalvanix.framework.extension.toBigDecimalHalfUp
import org.jetbrains.anko.dip
import org.jetbrains.anko.textResource
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class OrderInAfterSalesActivity: BaseRecyclerActivity<Order>() {
    /**
     * Holds the list itself; checkEmptyState, updateByThrowable and setData all read or change
     * this adapter.
     */
    private val mOnlineAdapter = object : BasicRecyclerAdapter<Order>(R.layout.item_mall_order) {

        override fun bindData(holder: RecyclerViewHolder, position: Int, data: Order) {
            val mCommodityLogoImageView = holder.get(R.id.mCommodityLogoImageView) as ImageView
            Glide.with(this@OrderInAfterSalesActivity).load(data.pic)
                    .placeholder(R.mipmap.bg_place_holder_square)
                    .into(mCommodityLogoImageView)
            holder.text(R.id.mOrderDateTextView, data.tranTime)
            holder.text(R.id.mCommodityNameTextView, data.goodsName)
            holder.text(R.id.mCommoditySpecTextView, data.spec)

            // Quantity is shown with an x prefix, e.g. quantity 3 gives "x3".
            holder.text(R.id.mCommodityCountTextView, append("x", data.quantity))

            // toPlainString keeps the amount out of exponent notation, e.g. an amount of 12.5
            // would read "￥12.50" if scaled to two places.
            holder.text(R.id.mOrderAmountTextView, append("￥", data.tranAmount.toBigDecimalHalfUp(2).toPlainString()))

            val mContentView = holder.get(R.id.mContentView)
            // The Order is stored on the view so that the single shared click listener can recover
            // which row was tapped.
            mContentView.tag = data
            mContentView.setOnClickListener(mViewOrderDetailButtonClickListener)

            val mStateHandlerTextView = holder.get(R.id.mStateHandlerTextView) as TextView
            mStateHandlerTextView.tag = data
            val mHandlerTextView = holder.get(R.id.mHandlerTextView) as TextView
            mHandlerTextView.tag = data

            mStateHandlerTextView.setTextColorRes(R.color.general_8c8c8c)

            // status 7 means under review and 8 means succeeded, with shopState 1 or 2 picking the
            // refund kind; any other pair gets the non-after-sales label.
            when(data.status){
                7 -> // 用户申请 商家受理中
                    when(data.shopState){
                        1 -> mStateHandlerTextView.text = "仅退款 受理中"
                        2 -> mStateHandlerTextView.text = "退货退款 受理中"
                        else -> mStateHandlerTextView.text = "非售后订单"
                    }
                8 ->  // 售后申请成功
                    when(data.shopState){
                        1 -> {
                            mStateHandlerTextView.text = "仅退款 成功"
                            // Overwrites the amount text set above, so succeeded rows show the
                            // refund prefix instead; e.g. status 8 with shopState 2 takes this
                            // same path in the next branch.
                            holder.text(R.id.mOrderAmountTextView, append("退款金额：￥", data.tranAmount.toBigDecimalHalfUp(2).toPlainString()))
                        }
                        2 -> {
                            mStateHandlerTextView.text = "退货退款 成功"
                            holder.text(R.id.mOrderAmountTextView, append("退款金额：￥", data.tranAmount.toBigDecimalHalfUp(2).toPlainString()))
                        }
                        else -> mStateHandlerTextView.text = "非售后订单"
                    }
                else -> mStateHandlerTextView.text = "非售后订单"
            }

            mHandlerTextView.textResource = R.string.view_detail_2
        }
    }

    private val presenter = OrderPresenter()

    /**
     * One listener serves every row; it reads the tag set in bindData rather than the adapter
     * position.
     */
    private val mViewOrderDetailButtonClickListener = View.OnClickListener {
        val order = it.tag as Order
        OrderDetailActivity.startActivity(this@OrderInAfterSalesActivity, order, OrderActivity.Type_On_After_Sales)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(R.string.refund_and_after_sales)

        // Must stay paired with the unregister in onDestroy, or the bus keeps a reference to this
        // activity after it is destroyed.
        EventBus.getDefault().register(this)

        // Gives every item, including the first, a 5dp gap above it.
        findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.top = dip(5)
            }
        })

        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this)

        // Shows the loading state first, then starts the first page load with the refresh flag
        // set.
        loading()
        onRefresh()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    /**
     * Runs on the main thread because it changes the adapter. Which item remove drops depends on
     * how the adapter matches the posted Order.
     */
    @Subscriber(tag = EventKeys.CancelOrderAfterSaleReply, mode = ThreadMode.MAIN)
    private fun onCancelAfterSaleReply(order: Order) {
        mOnlineAdapter.remove(order)

        // Redraws the whole list after the removal.
        mOnlineAdapter.notifyDataSetChanged()

        // Removing the last row must switch the screen to the empty state.
        checkEmptyState()
    }

    /**
     * Init hides the empty view whenever at least one row exists.
     */
    override fun checkEmptyState() {
        if (mOnlineAdapter.isEmpty) {
            findViewById<ConditionLayout>(R.id.mConditionLayout).condition = ConditionLayout.Condition.Empty
        } else {
            findViewById<ConditionLayout>(R.id.mConditionLayout).condition = ConditionLayout.Condition.Init
        }
    }

    /**
     * An error replaces the screen only when there are no rows; otherwise rows already loaded stay
     * visible and the state returns to Init.
     */
    override fun updateByThrowable(e: Throwable) {
        if (mOnlineAdapter.isEmpty) {
            findViewById<ConditionLayout>(R.id.mConditionLayout).setConditionByThrowable(e)
        } else {
            findViewById<ConditionLayout>(R.id.mConditionLayout).condition = ConditionLayout.Condition.Init
        }
    }

    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<Order>) {
        // A refresh replaces the list, while a load-more page is added after the existing rows.
        if (refresh) {
            mOnlineAdapter.clear()
        }

        mOnlineAdapter.addAll(data)
    }

    override fun onRefresh() {
        // true marks a refresh, so the resulting setData call clears the list first.
        presenter.loadOrders(this, true, OrderActivity.Type_On_After_Sales )
    }

    override fun onLoadMore() {
        // false marks a next-page load, so the results are appended.
        presenter.loadOrders(this, false, OrderActivity.Type_On_After_Sales )
    }

    /**
     * Exposes the same adapter that the rest of this class fills.
     */
    override fun getAdapter(): RecyclerView.Adapter<*> = mOnlineAdapter
}
