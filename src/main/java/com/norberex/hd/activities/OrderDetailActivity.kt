/*
 * Shows one mall order passed in by intent: it fills in the contact, goods, price and payment
 * fields, and wires three shared action views to handlers chosen by the order's numeric status.
 * initData is the single rendering path. onCreate calls it once. The EventBus subscribers and the
 * confirm-receipt callback change order.status and call it again, so the screen follows the new
 * state. Actions either open other order screens with the current order, or confirm through a
 * dialog and ask OrderPresenter to cancel, delete or confirm receipt.
 */
package com.norberex.hd.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.bean.CommodityInShoppingCar
import com.norberex.hd.bean.Order
import com.norberex.hd.common.EventKeys
import com.norberex.hd.mvp.presenter.OrderPresenter
import com.norberex.hd.mvp.view.OrderView
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.extension.append
import com.dalvanix.framework.extension.toBigDecimal

import kotlinx.android.synthetic.main.activity_order_detail.*
import org.jetbrains.anko.textResource
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

import java.math.BigDecimal

class OrderDetailActivity : BaseMvpActivity(), OrderView {

    companion object {
        /**
         * Entry point for other screens. The order goes in as a Parcelable under "data" and the
         * type under "type", the same keys onCreate reads back.
         */
        fun startActivity(ctx: Context, order: Order, type: Int) {
            ctx.startActivity(Intent(ctx.applicationContext, OrderDetailActivity::class.java).apply {
                putExtra("data", order)
                putExtra("type", type)
            })
        }
    }


    /**
     * Assigned in onCreate and then changed in place by the event handlers and the confirm-receipt
     * callback. Listeners read it at click time, so they see the latest status.
     */
    private lateinit var order: Order
    /**
     * Only forwarded to the after-sales request screen. It falls back to the wait-for-send-out
     * constant when the intent carries no type.
     */
    private var type: Int = OrderActivity.Type_Wait_For_Send_Out
    val presenter = OrderPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        StatusBarUtil.setTransparent(this)
        // Paired with the unregister in onDestroy, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().register(this)

        order = intent.getParcelableExtra<Order>("data")
        type = intent.getIntExtra("type", OrderActivity.Type_Wait_For_Send_Out)
        // Asks for confirmation, then opens the dialer with a fixed number filled in. ACTION_DIAL
        // does not place the call; the user still has to press call.
        mContactServiceButton.setOnClickListener {
            val alertDialog = AlertDialog.Builder(this)
                    .setTitle(R.string.reminder)
                    .setMessage("是否拨打客服电话？")
                    .setPositiveButton(R.string.sure, { _, _ ->
                        startActivity(Intent(Intent.ACTION_DIAL).apply {
                            data = Uri.parse("tel:000-12345678")
                        })
                    })
                    .setNegativeButton(R.string.cancel, null)
            alertDialog.show()
        }
        // First render. It must come after order and type are read from the intent, because
        // initData uses order directly.
        initData()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Payment events carry only an order id. A match moves this order to status 1 (awaiting
     * shipment) and re-renders; events for other orders are ignored.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = EventKeys.MallPaySuccessful)
    private fun onPaySuccessful(orderId: String) {
        if (orderId == order.orderId) {
            order.status = 1
            initData()
        }
    }

    /**
     * When an after-sale request is withdrawn, the status falls back by shopState: 1 gives status
     * 1, any other value gives status 2. The incoming order is used only for its id; only the
     * local copy changes.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = EventKeys.CancelOrderAfterSaleReply)
    private fun onCancelAfterSaleReply(order: Order) {
        if (order.orderId == this.order.orderId) {
            if (this.order.shopState == 1) {
                this.order.status = 1
            } else {
                this.order.status = 2
            }
            initData()
        }
    }

    /**
     * A new after-sale request for this order moves it to status 7, the in-after-sale state, and
     * re-renders.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = EventKeys.OrderAfterSaleReply)
    private fun onAfterSaleReply(order: Order) {
        if (order.orderId == this.order.orderId) {
            if (this.order.shopState == 1) {
                this.order.status = 7
            } else {
                this.order.status = 7
            }
            initData()
        }
    }

    /**
     * Called again after every status change. Each status branch sets the text, listener and
     * visibility of the action views it shows, which overwrites what an earlier call left.
     */
    fun initData() {
        mNameTextView.text = "联系人：".append(order.receiptPeople)
        mPhoneTextView.text = "联系电话：".append(order.receiptPhone)
        mAddressTextView.text = "收货地址：".append(order.receiptAddress)

        Glide.with(this)
                .load(order.pic)
                .placeholder(R.mipmap.bg_place_holder_square)
                .into(mCommodityLogoImageView)

        mCommodityNameTextView.text = order.goodsName
        mSpecInfoTextView.text = order.spec
        mBuyNumberTextView.text = "x".append(order.quantity)
        mCommodityPriceTextView.text = "￥".append(order.price)
        mCommodityFreightTextView.text = "￥".append(order.freight)
        // The total is the transaction amount plus freight, rounded half-up to two places and
        // printed without an exponent. For example, 10.5 and 3 give 13.5, shown as "13.50".
        val totalAmount = order.tranAmount.toBigDecimal().add(order.freight.toBigDecimal()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
        mOrderTotalAmountTextView.text = "￥".append(totalAmount)


        // Status 0 is unpaid, so no payment method is shown. Otherwise a non-null shopGoodsGroup
        // is labelled as mixed payment whatever payType says. Without a group, payType 0, 1 and 3
        // map to balance, WeChat Pay and Alipay, and any other value leaves the label unchanged.
        if (order.status == 0) {
            mPayWayTextView.text = "待支付"
        } else {

            if (order.shopGoodsGroup == null) {
                when (order.payType) {
                    0 -> {
                        mPayWayTextView.text = "余额支付"
                    }
                    1 -> {
                        mPayWayTextView.text = "微信支付"
                    }
                    3 -> {
                        mPayWayTextView.text = "支付宝支付"
                    }
                }
            } else {
                mPayWayTextView.text = "混合支付"
            }

        }

        // The three handler views are reused across statuses: handler3 always carries the main
        // action, while handler2 and handler1 are shown or hidden per status. The codes match the
        // string resources: 0 wait for pay, 1 wait for send out, 2 wait for receive, 3 wait for
        // evaluate, 5 trade successful, 7 in after-sale, 8 after-sales successful.
        when (order.status) {
            0 -> {
                mHandler3TextView.textResource = R.string.go_to_pay2
                mHandler3TextView.setOnClickListener(mGotoPayButtonClickListener)
                mHandler2TextView.textResource = R.string.cancel_order
                mHandler2TextView.setOnClickListener(mCancelOrderButtonClickListener)
                mHandler2TextView.visibility = View.VISIBLE
                mHandler1TextView.visibility = View.INVISIBLE
                mOrderStatusTextView.textResource = R.string.wait_for_pay
            }

            1 -> {
                mHandler3TextView.textResource = R.string.remind_delivery
                mHandler3TextView.setOnClickListener(mRemindDeliveryButtonClickListener)
                mHandler2TextView.visibility = View.INVISIBLE
                // handler1 only ever opens the after-sales request screen. Its text is not set in
                // this file, so it keeps the text from the layout.
                mHandler1TextView.setOnClickListener(mReplyAfterSalesButtonClickListener)
                mHandler1TextView.visibility = View.VISIBLE
                mOrderStatusTextView.textResource = R.string.wait_for_send_out
            }

            2 -> {
                mHandler3TextView.textResource = R.string.confirm_receiving
                mHandler3TextView.setOnClickListener(mConfirmReceivingButtonClickListener)
                mHandler2TextView.textResource = R.string.view_logistics
                mHandler2TextView.setOnClickListener(mViewLogisticsButtonClickListener)
                mHandler2TextView.visibility = View.VISIBLE
                mHandler1TextView.setOnClickListener(mReplyAfterSalesButtonClickListener)
                mHandler1TextView.visibility = View.VISIBLE
                mOrderStatusTextView.textResource = R.string.wait_for_receive
            }

            3 -> {
                mHandler3TextView.textResource = R.string.go_to_review
                mHandler3TextView.setOnClickListener(mGoToReviewButtonClickListener)
                mHandler2TextView.textResource = R.string.delete_order
                mHandler2TextView.setOnClickListener(mDeleteOrderButtonClickListener)
                mHandler2TextView.visibility = View.VISIBLE
                mHandler1TextView.visibility = View.INVISIBLE
                mOrderStatusTextView.textResource = R.string.wait_for_evaluate
            }

            5 -> {
                mHandler3TextView.textResource = R.string.delete_order
                mHandler3TextView.setOnClickListener(mDeleteOrderButtonClickListener)
                mHandler2TextView.visibility = View.INVISIBLE
                mHandler1TextView.visibility = View.INVISIBLE
                mOrderStatusTextView.textResource = R.string.trade_successfully
            }

            7 -> {
                mHandler3TextView.textResource = R.string.cancel_reply
                mHandler3TextView.setOnClickListener(mInAfterSalesButtonClickListener)
                mHandler2TextView.visibility = View.INVISIBLE
                mHandler1TextView.visibility = View.INVISIBLE
                mOrderStatusTextView.textResource = R.string.in_after_sale
            }

            8 -> {
                mHandler3TextView.textResource = R.string.delete_order
                mHandler3TextView.setOnClickListener(mDeleteOrderButtonClickListener)
                mHandler2TextView.visibility = View.INVISIBLE
                mHandler1TextView.visibility = View.INVISIBLE
                mOrderStatusTextView.textResource = R.string.after_sales_successful
                // Appends a refund line after the status text, using tranAmount as the refund
                // amount.
                mOrderStatusTextView.append("退款金额：￥".append(order.tranAmount))
            }

            else -> {
                // Any unrecognised status gets a delete action. The visibility of handler1 and
                // handler2 is left as the previous render set it.
                mHandler3TextView.textResource = R.string.delete_order
                mHandler3TextView.setOnClickListener(mDeleteOrderButtonClickListener)
                mOrderStatusTextView.textResource = R.string.unknown_state
            }
        }
    }

    /**
     * Opens the screen for withdrawing the after-sale request, passing the whole order under
     * "order".
     */
    private val mInAfterSalesButtonClickListener = View.OnClickListener {
        startActivity(Intent(applicationContext, AfterSalesCancelActivity::class.java).apply {
            putExtra("order", order)
        })
    }

    private val mCancelOrderButtonClickListener = View.OnClickListener {
        // Only the positive button acts. The presenter cancels the order, and the screen closes in
        // the callback passed to it.
        val alertDialog = AlertDialog.Builder(this)
                .setTitle(R.string.reminder)
                .setMessage("您确定要取消该订单吗?")
                .setPositiveButton(R.string.sure, { _, _ ->
                    presenter.cancelOrder(this, order) {
                        finish()
                    }
                })
                .setNegativeButton(R.string.cancel, null)
        alertDialog.show()
    }

    private val mDeleteOrderButtonClickListener = View.OnClickListener {
        // Same confirmation pattern for deletion. The activity finishes in the presenter callback,
        // because the order is no longer meant to be viewed.
        val alertDialog = AlertDialog.Builder(this)
                .setTitle(R.string.reminder)
                .setMessage("您确定要删除该订单吗?删除后将无法再查看该订单!")
                .setPositiveButton(R.string.sure, { _, _ ->
                    presenter.deleteOrder(this, order) {
                        finish()
                    }
                })
                .setNegativeButton(R.string.cancel, null)
        alertDialog.show()
    }

    private val mGotoPayButtonClickListener = View.OnClickListener {

        // Rebuilds a single cart entry from the order's goods fields, so the confirm-order screen
        // can be reused for paying this order.
        val commodity = CommodityInShoppingCar().apply {
            buyNumber = order.quantity
            commodityId = order.goodsId
            commodityLogo = order.pic//商品图片
            commodityName = order.goodsName//商品名称
            priceid = order.priceId
            price = order.price
            freight = order.freight
            goodsSpec = order.spec
        }


        // Both paths pass the existing orderId and the fromWaitPayOrder source. Group orders also
        // pass true and their shopGoodsGroup.
        if (order.shopGoodsGroup == null) {
            MallConfirmOrderActivity.startActivity(this, arrayListOf(commodity), order.orderId,
                    MallConfirmOrderActivity.fromWaitPayOrder)
        } else {
            MallConfirmOrderActivity.startActivity(this, arrayListOf(commodity), order.orderId, true, order.shopGoodsGroup,
                    MallConfirmOrderActivity.fromWaitPayOrder)
        }
    }

    private val mRemindDeliveryButtonClickListener = View.OnClickListener {
        // Shows the loading indicator, then after a fixed 2000 ms hides it and shows a message. No
        // request is made in this handler.
        loading()
        it.postDelayed({
            completeLoading()
            toastOrSnack("提醒成功,请耐心等待商家发货!")
        }, 2000)
    }

    private val mViewLogisticsButtonClickListener = View.OnClickListener {
        // Opens the logistics screen for this order.
        OrderLogisticsViewActivity.startActivity(this, order)
    }

    private val mConfirmReceivingButtonClickListener = View.OnClickListener {
        val alertDialog = AlertDialog.Builder(this)
                .setTitle(R.string.reminder)
                .setMessage("您确定已经收到宝贝了吗!")
                .setPositiveButton(R.string.sure, { _, _ ->
                    presenter.confirmReceived(this, order, "") {
                        order.status = 5
                        initData()
                    }
                })
                .setNegativeButton(R.string.cancel, null)
        alertDialog.show()

    }

    private val mGoToReviewButtonClickListener = View.OnClickListener {
        // Opens the commodity review screen, keyed by the order's commentId and showing its name
        // and picture.
        OrderReviewActivity.startActivity(this, order.commentId, order.goodsName, order.pic, OrderReviewActivity.type_Commodity)
    }

    private val mReplyAfterSalesButtonClickListener = View.OnClickListener {
        // Opens the after-sales request screen with the order and the type received from the
        // intent.
        OrderAfterSalesReplyActivity.startActivity(this, order, type)
    }


}
