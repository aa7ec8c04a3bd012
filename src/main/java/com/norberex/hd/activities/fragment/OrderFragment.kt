/*
 * Shows a paged list of orders for one category chosen by an integer type, using two row adapters:
 * one for online mall orders and one for offline merchant orders. Refresh and load-more go to
 * OrderPresenter, and the type decides both which presenter call is made and which adapter the
 * overrides setData, checkEmptyState and updateByThrowable use. Each row stores its Order in the
 * tags of its clickable views, so the shared click listeners can read it back to cancel, delete,
 * pay, confirm receipt, review or open details. Successful cancel, delete and confirm actions
 * remove the row in place instead of reloading the list.
 */
package com.norberex.hd.activities.fragment

import android.app.AlertDialog
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norberex.hd.R
import com.norberex.hd.activities.MallConfirmOrderActivity
import com.norberex.hd.activities.OrderActivity
import com.norberex.hd.activities.OrderDetailActivity
import com.norberex.hd.activities.OrderLogisticsViewActivity
import com.norberex.hd.activities.OrderReviewActivity
import com.norberex.hd.bean.CommodityInShoppingCar
import com.norberex.hd.bean.Order
import com.norberex.hd.bean.WaitForReviewMerchantOrder
import com.norberex.hd.bean.WaitForReviewOrder
import com.norberex.hd.mvp.presenter.OrderPresenter
import com.norberex.hd.widgets.ConditionLayout
import com.dalvanix.framework.common.adapter.BasicRecyclerAdapter
import com.dalvanix.framework.common.adapter.RecyclerViewHolder
import com.dalvanix.framework.dialog.LoadDialog
import com.dalvanix.framework.extension.append
import com.dalvanix.framework.extension.setTextColorRes
import com.dalvanix.framework.extension.toBigDecimalHalfUp

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.textResource

class OrderFragment : BasicListFragment<Order>() {
    companion object {
        /**
         * Sets the type before the load dialog, and calls the one-argument setType, so load stays
         * false and no request is started from here.
         */
        fun create(mLoadDialog: LoadDialog, type: Int = OrderActivity.Type_All_Online): OrderFragment {
            val fragment = OrderFragment()
            fragment.setType(type)
            fragment.setLoadDialog(mLoadDialog)
            return fragment
        }
    }

    /**
     * One presenter per fragment, shared by paging and by every row action below.
     */
    private val presenter: OrderPresenter = OrderPresenter()

    /**
     * Runs once the view exists, so the RecyclerView lookup can succeed here; loading() shows the
     * busy state while the first onRefresh from onResume is in progress.
     */
    override fun init() {
        (view.findViewById(R.id.mRecyclerView) as RecyclerView).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Every item gets a 5dp top gap, the first one included, because the offset does
                // not depend on position.
                outRect.top = activity.dip(5)
            }
        })
        loading()
    }

    /**
     * Reloads from the first page on every resume, so the list is fetched again after returning
     * from the pay, review, logistics or detail screens.
     */
    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    /**
     * Returns early when the type is unchanged, so calling it again with load = true does not
     * reload. On a real change it swaps the adapter, because the new type may need the other row
     * layout, and it only starts a request when load is true.
     */
    fun setType(type: Int, load: Boolean = false): BasicListFragment<Order> {
        if (type == this.type) {
            return this
        } else {
            super.setType(type)
            // Only swaps the adapter once the RecyclerView is in the layout; before that, init and
            // the layout set up the list.
            if (view.findViewById<View>(R.id.mRecyclerView) != null) {
                (view.findViewById(R.id.mRecyclerView) as RecyclerView).adapter = getAdapter()
            }
            if (load) {
                loading()
                onRefresh()
            }
            return this
        }
    }

    /**
     * Maps the fragment type to a presenter request: types 0 to 5 are passed through unchanged,
     * type 6 is sent as 9, and type 7 uses the merchant wait-for-review endpoint. For example,
     * type 6 calls loadOrders(this, true, 9). Any other type sends no request.
     */
    override fun onRefresh() {
        when (type) {
            0, 1, 2, 3, 4, 5 -> presenter.loadOrders(this, true, type)
            6 -> presenter.loadOrders(this, true, 9)
            7 -> {
                presenter.loadMerchantWaitForReviewOrder(this, true)
            }
        }
    }

    /**
     * Same type mapping as onRefresh, but with false, so the presenter fetches the next page
     * instead of the first.
     */
    override fun onLoadMore() {
        when (type) {
            0, 1, 2, 3, 4, 5 -> presenter.loadOrders(this, false, type)
            6 -> presenter.loadOrders(this, false, 9)
            7 -> {
                presenter.loadMerchantWaitForReviewOrder(this, false)
            }
        }
    }

    /**
     * A refresh clears the adapter for the current type before appending, while load-more only
     * appends. Only the adapter matching the type is touched, so switching type leaves the other
     * adapter's old rows in place until its next refresh.
     */
    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<Order>) {
        if (type == OrderActivity.Type_All_Offline || type == OrderActivity.Type_Wait_For_Evaluate_Offline) {
            if (refresh) {
                mOfflineAdapter.clear()
            }
            mOfflineAdapter.addAll(data)
            // For these two types getAdapter() returns mOfflineAdapter, so this notifies the same
            // adapter that was just filled.
            getAdapter().notifyDataSetChanged()
        } else {
            if (refresh) {
                mOnlineAdapter.clear()
            }
            mOnlineAdapter.addAll(data)
            mOnlineAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Does nothing until the condition layout exists. Otherwise it shows the empty state only when
     * the adapter for the current type has no rows, and the normal state in every other case.
     */
    override fun checkEmptyState() {
        if (view.findViewById<View>(R.id.mConditionLayout) != null) {
            if (type == OrderActivity.Type_All_Offline || type == OrderActivity.Type_Wait_For_Evaluate_Offline) {
                if (mOfflineAdapter.isEmpty()) {
                    (view.findViewById(R.id.mConditionLayout) as ConditionLayout).setCondition(ConditionLayout.Condition.Empty)
                } else {
                    (view.findViewById(R.id.mConditionLayout) as ConditionLayout).setCondition(ConditionLayout.Condition.Init)
                }
            } else {
                if (mOnlineAdapter.isEmpty()) {
                    (view.findViewById(R.id.mConditionLayout) as ConditionLayout).setCondition(ConditionLayout.Condition.Empty)
                } else {
                    (view.findViewById(R.id.mConditionLayout) as ConditionLayout).setCondition(ConditionLayout.Condition.Init)
                }
            }
        }
    }

    /**
     * An error replaces the content only when the current adapter has no rows; if rows are already
     * shown, for example after a failed load-more, the layout stays in its normal state so the
     * loaded orders remain visible.
     */
    override fun updateByThrowable(e: Throwable) {
        if (type == OrderActivity.Type_All_Offline || type == OrderActivity.Type_Wait_For_Evaluate_Offline) {
            if (mOfflineAdapter.isEmpty()) {
                (view.findViewById(R.id.mConditionLayout) as ConditionLayout).setConditionByThrowable(e)
            } else {
                (view.findViewById(R.id.mConditionLayout) as ConditionLayout).setCondition(ConditionLayout.Condition.Init)
            }
        } else {
            if (mOnlineAdapter.isEmpty()) {
                (view.findViewById(R.id.mConditionLayout) as ConditionLayout).setConditionByThrowable(e)
            } else {
                (view.findViewById(R.id.mConditionLayout) as ConditionLayout).setCondition(ConditionLayout.Condition.Init)
            }
        }
    }

    /**
     * Each listener casts the clicked view's tag to Order, so it only works on views whose tag was
     * set to the row's Order in bindData. After confirmation, the cancelled order is removed from
     * the online list, which remove uses by default.
     */
    private val mCancelOrderButtonClickListener: View.OnClickListener = View.OnClickListener {
        val data = it.tag as Order
        AlertDialog.Builder(activity).setTitle(R.string.reminder).setMessage("您确定要取消该订单吗?")
                .setPositiveButton(R.string.sure) { _, _ -> presenter.cancelOrder(this, data) { remove(data) } }
                .setNegativeButton(R.string.cancel, null).show()
    }
    /**
     * After the server delete succeeds, the row is removed from the adapter that matches the
     * current type, so offline lists pass false to remove.
     */
    private val mDeleteOrderButtonClickListener: View.OnClickListener = View.OnClickListener {
        val data = it.tag as Order
        AlertDialog.Builder(activity).setTitle(R.string.reminder).setMessage("您确定要删除该订单吗?删除后将无法再查看该订单!")
                .setPositiveButton(R.string.sure) { _, _ ->
                    presenter.deleteOrder(this, data) {
                        when (type) {
                            OrderActivity.Type_All_Offline,
                            OrderActivity.Type_Wait_For_Evaluate_Offline -> remove(data, false)
                            else -> remove(data)
                        }
                    }
                }
                .setNegativeButton(R.string.cancel, null).show()
    }
    /**
     * Builds a single cart item from the order's goods, price, freight and spec, and reopens order
     * confirmation for this existing orderId. The overload is chosen by shopGoodsGroup: when it is
     * null the short form is used, otherwise the group is passed along with true.
     */
    private val mGotoPayButtonClickListener: View.OnClickListener = View.OnClickListener {
        val data = it.tag as Order
        val commodity = CommodityInShoppingCar()
        commodity.buyNumber = data.quantity
        commodity.commodityId = data.goodsId
        commodity.commodityLogo = data.pic
        commodity.commodityName = data.goodsName
        commodity.priceid = data.priceId
        commodity.price = data.price
        commodity.freight = data.freight
        commodity.goodsSpec = data.spec
        if (data.shopGoodsGroup == null) {
            MallConfirmOrderActivity.startActivity(activity, arrayListOf(commodity), data.orderId, MallConfirmOrderActivity.fromWaitPayOrder)
        } else {
            MallConfirmOrderActivity.startActivity(activity, arrayListOf(commodity), data.orderId, true, data.shopGoodsGroup, MallConfirmOrderActivity.fromWaitPayOrder)
        }
    }
    /**
     * Uses no order data and makes no presenter call: it shows the loading state, then after 2000
     * ms hides it and shows the reminder message.
     */
    private val mRemindDeliveryButtonClickListener: View.OnClickListener = View.OnClickListener {
        loading()
        // The delayed task is posted on the clicked view, so it is tied to that row view.
        it.postDelayed({
            completeLoading()
            toastOrSnack("提醒成功,请耐心等待商家发货!")
        }, 2000)
    }
    private val mViewLogisticsButtonClickListener: View.OnClickListener = View.OnClickListener {
        val data = it.tag as Order
        OrderLogisticsViewActivity.startActivity(activity, data)
    }
    /**
     * After confirmation, calls the presenter with an empty string as the third argument and drops
     * the row from the online list when it succeeds.
     */
    private val mConfirmReceivingButtonClickListener: View.OnClickListener = View.OnClickListener {
        val data = it.tag as Order
        AlertDialog.Builder(activity).setTitle(R.string.reminder).setMessage("您确定已经收到宝贝了吗!")
                .setPositiveButton(R.string.sure) { _, _ -> presenter.confirmReceived(this, data, "") { remove(data) } }
                .setNegativeButton(R.string.cancel, null).show()
    }
    /**
     * Chooses the review target in order: a WaitForReviewMerchantOrder uses its id with the
     * merchant type, any other order with status 4 uses commentId with the merchant type, and all
     * others use commentId and the goods name with the commodity type. For example, an offline
     * order with status 4 opens a merchant review titled with mchName.
     */
    private val mGoToReviewButtonClickListener: View.OnClickListener = View.OnClickListener {
        val data = it.tag as Order
        when {
            data is WaitForReviewMerchantOrder -> OrderReviewActivity.startActivity(activity, data.id, data.mchName, data.pic, OrderReviewActivity.type_Merchant)
            data.status == 4 -> OrderReviewActivity.startActivity(activity, data.commentId, data.mchName, data.pic, OrderReviewActivity.type_Merchant)
            else -> OrderReviewActivity.startActivity(activity, data.commentId, data.goodsName, data.pic, OrderReviewActivity.type_Commodity)
        }
    }
    /**
     * Passes the current list type together with the order to the detail screen.
     */
    private val mViewOrderDetailButtonClickListener: View.OnClickListener = View.OnClickListener {
        val data = it.tag as Order
        OrderDetailActivity.startActivity(activity, data, type)
    }
    /**
     * Binds online rows, where status picks the label and action of the two buttons: 0 shows
     * cancel and pay, 1 shows a waiting label and remind, 2 shows logistics and confirm receipt, 3
     * shows delete and review, and 5 shows the success label and delete. Status 4 falls into the
     * unknown-state branch here.
     */
    private val mOnlineAdapter = object : BasicRecyclerAdapter<Order>(R.layout.item_mall_order) {
        override fun bindData(holder: RecyclerViewHolder, position: Int, data: Order) {
            if (data is WaitForReviewOrder) {
                data.toOrder(3)
            }
            val mCommodityLogoImageView = holder.get(R.id.mCommodityLogoImageView) as ImageView
            // Glide is bound to the fragment, so image loads follow its lifecycle; the placeholder
            // appears until the picture arrives or when pic cannot be loaded.
            Glide.with(this@OrderFragment).load(data.pic).placeholder(R.mipmap.bg_place_holder_square).into(mCommodityLogoImageView)
            holder.text(R.id.mOrderDateTextView, data.tranTime)
            holder.text(R.id.mCommodityNameTextView, data.goodsName)
            holder.text(R.id.mCommoditySpecTextView, data.spec)
            holder.text(R.id.mCommodityQuantityTextView, "x".append(data.quantity))
            holder.text(R.id.mOrderAmountTextView,
                    "￥".append(data.tranAmount.toBigDecimalHalfUp(2).toPlainString()))
            val mContentView = holder.get(R.id.mContentView)
            // Only the content area opens details; the two handler views get their own listeners
            // below.
            mContentView.tag = data
            mContentView.setOnClickListener(mViewOrderDetailButtonClickListener)
            val mStateHandlerTextView = holder.get(R.id.mStateHandlerTextView) as TextView
            mStateHandlerTextView.tag = data
            val mHandlerTextView = holder.get(R.id.mHandlerTextView) as TextView
            mHandlerTextView.tag = data
            // Rows are recycled, so every branch sets text colour, text, background and listener,
            // including null, or a reused view would keep the button behaviour of the previous
            // order.
            when (data.status) {
                0 -> {
                    mStateHandlerTextView.setTextColorRes(R.color.general_8c8c8c)
                    mStateHandlerTextView.textResource = R.string.cancel_order
                    mStateHandlerTextView.setOnClickListener(mCancelOrderButtonClickListener)
                    mHandlerTextView.setTextColorRes(R.color.colorAccent)
                    mHandlerTextView.backgroundResource = R.drawable.bg_order_handler
                    mHandlerTextView.textResource = R.string.go_to_pay2
                    mHandlerTextView.setOnClickListener(mGotoPayButtonClickListener)
                }
                1 -> {
                    mStateHandlerTextView.setTextColorRes(R.color.general_8c8c8c)
                    mStateHandlerTextView.textResource = R.string.wait_for_send_out
                    // Status 1 makes the left view a plain label with no action.
                    mStateHandlerTextView.setOnClickListener(null)
                    mHandlerTextView.setTextColorRes(R.color.colorAccent)
                    mHandlerTextView.backgroundResource = R.drawable.bg_order_handler
                    mHandlerTextView.textResource = R.string.remind_delivery
                    mHandlerTextView.setOnClickListener(mRemindDeliveryButtonClickListener)
                }
                2 -> {
                    mStateHandlerTextView.setTextColorRes(R.color.general_8c8c8c)
                    mStateHandlerTextView.textResource = R.string.view_logistics
                    mStateHandlerTextView.setOnClickListener(mViewLogisticsButtonClickListener)
                    mHandlerTextView.setTextColorRes(R.color.colorAccent)
                    mHandlerTextView.backgroundResource = R.drawable.bg_order_handler
                    mHandlerTextView.textResource = R.string.confirm_receiving
                    mHandlerTextView.setOnClickListener(mConfirmReceivingButtonClickListener)
                }
                3 -> {
                    mStateHandlerTextView.setTextColorRes(R.color.general_8c8c8c)
                    mStateHandlerTextView.textResource = R.string.delete_order
                    mStateHandlerTextView.setOnClickListener(mDeleteOrderButtonClickListener)
                    mHandlerTextView.setTextColorRes(R.color.colorAccent)
                    mHandlerTextView.backgroundResource = R.drawable.bg_order_handler
                    mHandlerTextView.textResource = R.string.go_to_review
                    mHandlerTextView.setOnClickListener(mGoToReviewButtonClickListener)
                }
                5 -> {
                    mStateHandlerTextView.setTextColorRes(R.color.colorAccent)
                    mStateHandlerTextView.textResource = R.string.trade_successfully
                    mStateHandlerTextView.setOnClickListener(null)
                    mHandlerTextView.setTextColorRes(R.color.general_8c8c8c)
                    mHandlerTextView.backgroundResource = R.drawable.bg_order_handler_gray
                    mHandlerTextView.textResource = R.string.delete_order
                    mHandlerTextView.setOnClickListener(mDeleteOrderButtonClickListener)
                }
                else -> {
                    mStateHandlerTextView.setTextColorRes(R.color.colorAccent)
                    mStateHandlerTextView.textResource = R.string.unknown_state
                    mStateHandlerTextView.setOnClickListener(null)
                    mHandlerTextView.setTextColorRes(R.color.general_8c8c8c)
                    mHandlerTextView.backgroundResource = R.drawable.bg_order_handler_gray
                    mHandlerTextView.textResource = R.string.delete_order
                    mHandlerTextView.setOnClickListener(mDeleteOrderButtonClickListener)
                }
            }
        }
    }
    /**
     * Binds offline merchant rows; status 4 offers delete and review, 5 shows the success label
     * with delete, 6 shows the frozen label with delete, and any other status shows the
     * unknown-state label with delete. Every branch resets colour, text and listener for recycled
     * views.
     */
    private val mOfflineAdapter = object : BasicRecyclerAdapter<Order>(R.layout.item_offline_order) {
        override fun bindData(holder: RecyclerViewHolder, position: Int, data: Order) {
            // Merchant wait-for-review orders show consumeTime in the date field; all other orders
            // show tranTime.
            if (data is WaitForReviewMerchantOrder) {
                holder.text(R.id.mOrderDateTextView, data.consumeTime)
            } else {
                holder.text(R.id.mOrderDateTextView, data.tranTime)
            }
            val mMerchantLogoImageView = holder.get(R.id.mMerchantLogoImageView) as ImageView
            Glide.with(this@OrderFragment).load(data.pic).placeholder(R.mipmap.bg_place_holder_square).into(mMerchantLogoImageView)
            holder.text(R.id.mMerchantNameTextView, data.mchName)
            holder.text(R.id.mOrderAmountTextView,
                    "￥".append(data.tranAmount.toBigDecimalHalfUp(2).toPlainString()))
            val mStateHandlerTextView = holder.get(R.id.mStateHandlerTextView) as TextView
            mStateHandlerTextView.tag = data
            val mHandlerTextView = holder.get(R.id.mHandlerTextView) as TextView
            mHandlerTextView.tag = data
            when (data.status) {
                4 -> {
                    mStateHandlerTextView.setTextColorRes(R.color.general_8c8c8c)
                    mStateHandlerTextView.textResource = R.string.delete_order
                    mStateHandlerTextView.setOnClickListener(mDeleteOrderButtonClickListener)
                    mHandlerTextView.setTextColorRes(R.color.colorAccent)
                    mHandlerTextView.backgroundResource = R.drawable.bg_order_handler
                    mHandlerTextView.textResource = R.string.go_to_review
                    mHandlerTextView.setOnClickListener(mGoToReviewButtonClickListener)
                }
                5 -> {
                    mStateHandlerTextView.setTextColorRes(R.color.colorAccent)
                    mStateHandlerTextView.textResource = R.string.trade_successfully
                    mStateHandlerTextView.setOnClickListener(null)
                    mHandlerTextView.setTextColorRes(R.color.general_8c8c8c)
                    mHandlerTextView.backgroundResource = R.drawable.bg_order_handler_gray
                    mHandlerTextView.textResource = R.string.delete_order
                    mHandlerTextView.setOnClickListener(mDeleteOrderButtonClickListener)
                }
                6 -> {
                    mStateHandlerTextView.setTextColorRes(R.color.colorAccent)
                    mStateHandlerTextView.textResource = R.string.be_freeze
                    mStateHandlerTextView.setOnClickListener(null)
                    mHandlerTextView.setTextColorRes(R.color.general_8c8c8c)
                    mHandlerTextView.backgroundResource = R.drawable.bg_order_handler_gray
                    mHandlerTextView.textResource = R.string.delete_order
                    mHandlerTextView.setOnClickListener(mDeleteOrderButtonClickListener)
                }
                else -> {
                    mStateHandlerTextView.setTextColorRes(R.color.colorAccent)
                    mStateHandlerTextView.textResource = R.string.unknown_state
                    mStateHandlerTextView.setOnClickListener(null)
                    mHandlerTextView.setTextColorRes(R.color.general_8c8c8c)
                    mHandlerTextView.backgroundResource = R.drawable.bg_order_handler_gray
                    mHandlerTextView.textResource = R.string.delete_order
                    mHandlerTextView.setOnClickListener(mDeleteOrderButtonClickListener)
                }
            }
        }
    }

    /**
     * The two offline types use the offline layout; every other type, including unknown ones,
     * falls back to the online adapter.
     */
    override fun getAdapter(): RecyclerView.Adapter<*> {
        return if (type == OrderActivity.Type_All_Offline || type == OrderActivity.Type_Wait_For_Evaluate_Offline) mOfflineAdapter else mOnlineAdapter
    }

    /**
     * @param online 上线还是下线订单
     */
    private fun remove(order: Order, online: Boolean = true) {
        // Removes by Order object, so the instance stored in the row tag must be the one held by
        // the adapter; then the whole list is refreshed, not just the removed position.
        if (online) {
            mOnlineAdapter.remove(order)
            mOnlineAdapter.notifyDataSetChanged()
        } else {
            mOfflineAdapter.remove(order)
            mOfflineAdapter.notifyDataSetChanged()
        }
    }
}
