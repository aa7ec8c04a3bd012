/*
 * Shows the goods being bought, works out the order total and lets the user pick an address,
 * submit the order and pay for it. The commodities, the optional price group and an optional
 * existing order id arrive as Intent extras. The two startActivity helpers write them and onCreate
 * reads them, then fills the list adapter, builds the orderInfo JSON and sets the total label.
 * Submitting needs selectedAddress, which loadAddress or the SelectAddress event fills. It then
 * either confirms a new order through the presenter and opens a payment dialog, or goes straight
 * to payment when presenter.order is already set. Every payment path reports through mPayListener,
 * and the WeChat result arrives as an EventBus event, so the activity registers in onCreate and
 * unregisters in onDestroy.
 */
package com.norberex.hd.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.activities.dialog.CommodityGroupPricePayWayDialog
import com.norberex.hd.activities.dialog.CommodityPayWayDialog
import com.norberex.hd.activities.dialog.InputPayPasswordDialog
import com.norberex.hd.activities.fragment.PayWayChoiceFragment
import com.norberex.hd.bean.Address
import com.norberex.hd.bean.CommodityInShoppingCar
import com.norberex.hd.bean.CommodityPriceGroup
import com.norberex.hd.bean.OrderJustBuild
import com.norberex.hd.common.EventKeys
import com.norberex.hd.mvp.presenter.MallConfirmOrderPresenter
import com.norberex.hd.mvp.presenter.ShoppingCarPresenter
import com.dalvanix.framework.common.AppUtils
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.common.adapter.AbsListViewHolder
import com.dalvanix.framework.common.adapter.BasicListAdapter
import com.dalvanix.framework.extension.add
import com.dalvanix.framework.extension.append
import com.dalvanix.framework.extension.currentActivity
import com.dalvanix.framework.extension.multiply
import com.dalvanix.framework.extension.toBigDecimal
import com.dalvanix.framework.extension.toBigDecimalHalfUp
import com.tencent.mm.opensdk.modelbase.BaseResp
import kotlinx.android.synthetic.main.activity_mall_confirm_order.*
import org.jetbrains.anko.textResource
import org.jetbrains.anko.toast
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import java.math.BigDecimal
import java.util.LinkedList

class MallConfirmOrderActivity : BaseMvpActivity() {
    /**
     * Binds one row per commodity. In group-price mode each row shows the per-unit amounts of the
     * single groupPrice, not multiplied by buyNumber; otherwise it shows the item's own price.
     * Freight is shown as an amount only when it is above zero.
     */
    private val adapter = object : BasicListAdapter<CommodityInShoppingCar>(R.layout.item_comfirm_order_commodity) {
        override fun bindData(holder: AbsListViewHolder, position: Int, data: CommodityInShoppingCar) {
            val mCommodityLogoImageView = holder.get(R.id.mCommodityLogoImageView) as ImageView
            Glide.with(this@MallConfirmOrderActivity).load(data.commodityLogo).placeholder(R.mipmap.bg_place_holder_square).into(mCommodityLogoImageView)
            holder.text(R.id.mCommodityNameTextView, data.commodityName)
            holder.text(R.id.mCommoditySpecTextView, data.goodsSpec)
            holder.text(R.id.mCommodityNumTextView, "x" append data.buyNumber)
            // isGroupPrice and groupPrice are read from the activity, so rows must not be bound
            // before onCreate sets them; adapter.addAll runs after that assignment.
            if (isGroupPrice) {
                val groupPrice: CommodityPriceGroup = groupPrice!!
                // Each type picks two of the four amounts (cash, balance, expect, consume) and
                // prints both rounded half-up to two places. For example, type 0 with cashAmount
                // 9.995 and balanceAmount 5 gives "10.00现金+5.00余额". Any other type falls back to a
                // fixed label.
                val str = when (groupPrice.type) {
                    0 -> {
                        String.format("%s现金+%s余额", groupPrice.cashAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(), groupPrice.balanceAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
                    }
                    1 -> {
                        String.format("%s现金+%s待生效积分", groupPrice.cashAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(), groupPrice.expectAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
                    }
                    2 -> {
                        String.format("%s现金+%s购物积分", groupPrice.cashAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(), groupPrice.consumeAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
                    }
                    3 -> {
                        String.format("%s余额+%s待生效积分", groupPrice.balanceAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(), groupPrice.expectAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
                    }
                    4 -> {
                        String.format("%s余额+%s购物积分", groupPrice.balanceAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(), groupPrice.consumeAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
                    }
                    5 -> {
                        String.format("%s待生效积分+%s购物积分", groupPrice.expectAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(), groupPrice.consumeAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
                    }
                    else -> "位置价格组合"
                }
                holder.text(R.id.mCommodityPriceTextView, str)
            } else {
                holder.text(R.id.mCommodityPriceTextView, "￥" append data.price.toBigDecimalHalfUp().toPlainString())
            }
            // Freight is converted with toBigDecimalHalfUp before the comparison, so zero or
            // negative values show the free-shipping label.
            val freight: BigDecimal = data.freight.toBigDecimalHalfUp()
            if (freight > BigDecimal.ZERO) {
                holder.text(R.id.mFreightTextView, "￥" append data.freight.toBigDecimalHalfUp().toPlainString())
            } else {
                holder.text(R.id.mFreightTextView, "包邮")
            }
        }
    }
    private val presenter = MallConfirmOrderPresenter()
    /**
     * Holds one of the companion constants. Only fromShoppingCar makes a confirmed order remove
     * its items from the cart.
     */
    private var from: Int = fromShoppingCar
    /**
     * Sum of price times buyNumber over all commodities, with freight left out. It is rounded to
     * two places in onCreate and handed to CommodityPayWayDialog.
     */
    private var amountExceptFreight: BigDecimal = BigDecimal.ZERO
    /**
     * Shared completion callback for every payment path and for the WeChat event. On failure it
     * does nothing. On success it finishes the screen, posts UpdateUserInfo, and posts the order
     * id under MallPaySuccessful when presenter.order is set. The trailing Unit gives the lambda
     * the type (Boolean) -> Unit.
     */
    private val mPayListener = { successful: Boolean ->
        if (successful) {
            finish()
            EventBus.getDefault().post("", EventKeys.UpdateUserInfo)
            presenter.order?.let {
                EventBus.getDefault().post(it.orderId, EventKeys.MallPaySuccessful)
            }
        }
        Unit
    }
    /**
     * Set once in onCreate from the commodities extra; group-price paths use only its first
     * element.
     */
    private lateinit var commodities: ArrayList<CommodityInShoppingCar>
    private var groupPrice: CommodityPriceGroup? = null
    private var isGroupPrice: Boolean = false
    /**
     * JSON array with one object per commodity holding id, goodsId, priceId and quantity. It is
     * built in onCreate and sent by confirmOrder for normal orders.
     */
    private lateinit var orderInfo: String
    /**
     * Null until loadAddress or an address-selection event sets it; submit refuses to go on while
     * it is null.
     */
    private var selectedAddress: Address? = null

    companion object {

        /**
         * Opens the screen for normal pricing. orderId is put only when it is non-null, and its
         * presence makes onCreate store an OrderJustBuild so that submit skips confirmation. The
         * Intent is built with the application context but started through ctx.
         */
        fun startActivity(ctx: Context, commodities: ArrayList<CommodityInShoppingCar>, orderId: String? = null, from: Int = fromShoppingCar) {
            val intent = Intent(ctx.applicationContext, MallConfirmOrderActivity::class.java)
            intent.putParcelableArrayListExtra("commodities", commodities)
            intent.putExtra("from", from)
            if (orderId != null) {
                intent.putExtra("orderId", orderId)
            }
            ctx.startActivity(intent)
        }

        /**
         * Same as the other helper, but it also sets group-price mode and passes the single
         * CommodityPriceGroup. groupPrice has no default, so this overload is the one chosen
         * whenever a group price is supplied.
         */
        fun startActivity(ctx: Context, commodities: ArrayList<CommodityInShoppingCar>, orderId: String? = null, isGroupPrice: Boolean = false, groupPrice: CommodityPriceGroup, from: Int = fromShoppingCar) {
            val intent = Intent(ctx.applicationContext, MallConfirmOrderActivity::class.java)
            intent.putParcelableArrayListExtra("commodities", commodities)
            intent.putExtra("from", from)
            if (orderId != null) {
                intent.putExtra("orderId", orderId)
            }
            intent.putExtra("isGroupPrice", isGroupPrice)
            intent.putExtra("groupPrice", groupPrice)
            ctx.startActivity(intent)
        }

        /**
         * Values stored in the from extra; onCreate falls back to fromShoppingCar when the extra
         * is missing.
         */
        val fromShoppingCar = 0

        val fromCommodityDetail = 1

        val fromWaitPayOrder = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mall_confirm_order)
        StatusBarUtil.setTransparent(this)
        EventBus.getDefault().register(this)
        // groupPrice is read only when this flag is true, so every later groupPrice!! relies on
        // isGroupPrice having been checked first.
        isGroupPrice  = intent.getBooleanExtra("isGroupPrice", false)
        if (isGroupPrice) {
            groupPrice = intent.getParcelableExtra("groupPrice")
        }
        from = intent.getIntExtra("from", fromShoppingCar)
        commodities  = intent.getParcelableArrayListExtra("commodities")
        adapter.addAll(commodities)
        // An orderId extra marks an order that already has an id. A stub OrderJustBuild with type
        // 1 is stored in the presenter, so submit goes straight to payment and onBackPressed asks
        // before leaving.
        if (intent.hasExtra("orderId")) {
            val order = OrderJustBuild()
            order.orderId = intent.getStringExtra("orderId")
            order.type = 1
            presenter.order = order
        }
        // amount includes freight and feeds the normal total label, while amountExceptFreight
        // leaves freight out. Example: 12.50 x 2 with freight 6, plus 3.00 x 1 with freight 0,
        // gives amount 34.00 and amountExceptFreight 28.00.
        var amount = BigDecimal.ZERO
        val orderInfoList = LinkedList<LinkedHashMap<String, Any?>>()
        for (item in commodities) {
            amount += item.price.toBigDecimal().multiply(item.buyNumber).add(item.freight)
            amountExceptFreight += item.price.toBigDecimal().multiply(item.buyNumber)
            val map = linkedMapOf<String, Any?>()
            // id and quantity are sent as strings, while goodsId and priceId keep their own types.
            // The linked map keeps the key order in the JSON.
            map["id"] = item.id.toString()
            map["goodsId"] = item.commodityId
            map["priceId"] = item.priceid
            map["quantity"] = item.buyNumber.toString()
            orderInfoList.add(map)
        }
        orderInfo = JSONObject.toJSONString(orderInfoList)
        amountExceptFreight = amountExceptFreight.setScale(2, BigDecimal.ROUND_HALF_UP)
        // The group-price total uses only the first commodity, and each of the two amounts is
        // multiplied by its buyNumber. For example, type 2 with cashAmount 10, consumeAmount 5 and
        // buyNumber 3 shows 30.00 cash plus 15.00 shopping points. Freight is appended when it is
        // above zero.
        if (isGroupPrice) {
            val commodity: CommodityInShoppingCar = commodities.first()
            val groupPrice: CommodityPriceGroup = groupPrice!!
            var s = when (groupPrice.type) {
                0 -> {
                    String.format("%s现金+%s余额", groupPrice.cashAmount.multiply(commodity.buyNumber).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(), groupPrice.balanceAmount.multiply(commodity.buyNumber).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
                }
                1 -> {
                    String.format("%s现金+%s待生效积分", groupPrice.cashAmount.multiply(commodity.buyNumber).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(), groupPrice.expectAmount.multiply(commodity.buyNumber).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
                }
                2 -> {
                    String.format("%s现金+%s购物积分", groupPrice.cashAmount.multiply(commodity.buyNumber).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(), groupPrice.consumeAmount.multiply(commodity.buyNumber).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
                }
                3 -> {
                    String.format("%s余额+%s待生效积分", groupPrice.balanceAmount.multiply(commodity.buyNumber).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(), groupPrice.expectAmount.multiply(commodity.buyNumber).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
                }
                4 -> {
                    String.format("%s余额+%s购物积分", groupPrice.balanceAmount.multiply(commodity.buyNumber).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(), groupPrice.consumeAmount.multiply(commodity.buyNumber).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
                }
                5 -> {
                    String.format("%s待生效积分+%s购物积分", groupPrice.expectAmount.multiply(commodity.buyNumber).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(), groupPrice.consumeAmount.multiply(commodity.buyNumber).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
                }
                else -> "位置价格组合"
            }
            val freight = commodity.freight.toBigDecimalHalfUp()
            if (freight > BigDecimal.ZERO) {
                s += "+邮费：" + freight.toPlainString()
            }
            mTotalAmountTextView.text = s
        } else {
            mTotalAmountTextView.text = "￥" append amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
        }
        mCommodityListView.adapter = adapter
        // Opens the address manager in selection mode. The chosen address comes back through the
        // SelectAddress event handled by onAddressSelected, not through an activity result.
        mAddressContainer.setOnClickListener {
            val intent = Intent(applicationContext, AddressMgrActivity::class.java)
            intent.putExtra("selectAddress", true)
            startActivity(intent)
        }
        mSubmitButton.setOnClickListener {
            // Checks run in this order: address first, then whether presenter.order exists, then
            // group-price versus normal pricing.
            when {
                selectedAddress == null -> toast("请先选择收货地址!")
                presenter.order == null -> when {
                    isGroupPrice -> {
                        val commodity = commodities.first()
                        // Confirms the group-price order using the first commodity's quantity; the
                        // trailing lambda runs afterwards to choose how to pay.
                        presenter.confirmGroupPriceOrder(
                                selectedAddress!!,
                                groupPrice!!.goodsId,
                                groupPrice!!.id,
                                commodity.buyNumber,
                                groupPrice!!.priceId,
                                this) {
                            // Types 0 to 2 have a cash part, so the Alipay or WeChat dialog is
                            // shown. For the other types, whose labels carry no cash part, a cash
                            // payment is needed only when freight is above zero. Otherwise the
                            // user enters a password and pays through noCashPay.
                            when (groupPrice!!.type) {
                                0, 1, 2 -> {
                                    CommodityGroupPricePayWayDialog(currentActivity(this)) { payWay ->
                                        if (payWay == PayWayChoiceFragment.PayType.Alipay) {
                                            presenter.alipayGroupPriceOrder(this, mPayListener)
                                        } else {
                                            presenter.wechatPayGroupPriceOrder(this, mPayListener)
                                        }
                                    }.show()
                                }
                                else -> {
                                    when {
                                        commodity.freight.toBigDecimal() > BigDecimal.ZERO -> {
                                            CommodityGroupPricePayWayDialog(currentActivity(this)) { payWay ->
                                                if (payWay == PayWayChoiceFragment.PayType.Alipay) {
                                                    presenter.alipayGroupPriceOrder(this, mPayListener)
                                                } else {
                                                    presenter.wechatPayGroupPriceOrder(this, mPayListener)
                                                }
                                            }.show()
                                        }
                                        else -> {
                                            val dialog = InputPayPasswordDialog(this)
                                            dialog.setTitle(R.string.input_password)
                                            dialog.setOnSureClickListener {
                                                presenter.noCashPay(this, it, mPayListener)
                                            }
                                            // The password dialog is shown 250 ms later through a
                                            // main-looper Handler instead of at once.
                                            Handler().postDelayed({ dialog.show() }, 250)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        // Normal orders send the orderInfo JSON. After confirmation the items are
                        // removed from the cart (only when opened from it), and then the payment
                        // dialog opens.
                        presenter.confirmOrder(selectedAddress!!, orderInfo, this) {
                            deleteFromShoppingCar()
                            showPayWayDialog()
                        }
                    }
                }
                else -> when {
                    isGroupPrice -> {
                        val commodity = commodities.first()
                        when (groupPrice!!.type) {
                            0, 1, 2 -> {
                                CommodityGroupPricePayWayDialog(currentActivity(this)) { payWay ->
                                    if (payWay == PayWayChoiceFragment.PayType.Alipay) {
                                        presenter.alipayGroupPriceOrder(this, mPayListener)
                                    } else {
                                        presenter.wechatPayGroupPriceOrder(this, mPayListener)
                                    }
                                }.show()
                            }
                            else -> {
                                when {
                                    commodity.freight.toBigDecimal() > BigDecimal.ZERO -> {
                                        CommodityGroupPricePayWayDialog(currentActivity(this)) { payWay ->
                                            if (payWay == PayWayChoiceFragment.PayType.Alipay) {
                                                presenter.alipayGroupPriceOrder(this, mPayListener)
                                            } else {
                                                presenter.wechatPayGroupPriceOrder(this, mPayListener)
                                            }
                                        }.show()
                                    }
                                    else -> {
                                        val dialog = InputPayPasswordDialog(this)
                                        dialog.setTitle(R.string.input_password)
                                        dialog.setOnSureClickListener {
                                            presenter.noCashPay(this, it, mPayListener)
                                        }
                                        Handler().postDelayed({ dialog.show() }, 250)
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        showPayWayDialog()
                    }
                }
            }
        }
        // Uses the last address with defaultFlag 1, because the loop keeps overwriting; if none is
        // flagged, the first address is used. An empty list clears the labels and leaves
        // selectedAddress as it was, so submit stays blocked until one is chosen.
        presenter.loadAddress {
            when {
                it.isEmpty() -> {
                    mNameTextView.textResource = R.string.hint_no_address
                    mPhoneTextView.text = ""
                    mAddressTextView.text = ""
                }
                else -> {
                    it.forEach {
                        if (it.defaultFlag == 1) {
                            selectedAddress = it
                        }
                    }
                    if (selectedAddress == null) {
                        selectedAddress = it[0]
                    }
                    mNameTextView.text = selectedAddress!!.name
                    mPhoneTextView.text = selectedAddress!!.phone
                    mAddressTextView.text = selectedAddress!!.addressDetail
                }
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the register call in onCreate so this instance stops receiving address and
        // WeChat events.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onBackClick(v: View?) {
        onBackPressed()
    }

    /**
     * With no order, leaving is immediate. Once presenter.order exists, the user must confirm in a
     * dialog, because the order stays unpaid.
     */
    override fun onBackPressed() {
        when {
            presenter.order == null -> super.onBackPressed()
            else -> AlertDialog.Builder(this)
                    .setTitle(R.string.reminder)
                    .setMessage("您的订单还未成功支付，是否要离开?(未支付的订单您可以去'我的订单'--'待付款'中查看哦)")
                    .setPositiveButton(R.string.sure) { _, _ ->
                        super.onBackPressed()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
        }
    }

    /**
     * Passes the freight-free amount to the dialog, whose callback returns the way, whether the
     * expense amount is used, and that amount; "0" is sent when it is unused. Balance asks for a
     * password first, Alipay pays at once, and WeChat pays only when the app is installed. Any
     * other way does nothing.
     */
    private fun showPayWayDialog() {
        val mCommodityPayWayDialog = CommodityPayWayDialog()
        mCommodityPayWayDialog.set(amountExceptFreight) { way, useExpenseAmount, expenseAmount ->
            val usedExpenseAmount = if (useExpenseAmount) {
                expenseAmount
            } else {
                "0"
            }
            if (way == PayWayChoiceFragment.PayType.Balance) {
                val dialog = InputPayPasswordDialog(this)
                dialog.setTitle(R.string.input_password)
                dialog.setOnSureClickListener {
                    presenter.balancePay(this, it, usedExpenseAmount, mPayListener)
                }
                Handler().postDelayed({ dialog.show() }, 250)
            } else if (way == PayWayChoiceFragment.PayType.Alipay) {
                presenter.alipay(this, usedExpenseAmount, mPayListener)
            } else if (way == PayWayChoiceFragment.PayType.WeChat) {
                if (AppUtils.isWeChantInstall(applicationContext)) {
                    presenter.wechatPay(this, usedExpenseAmount, mPayListener)
                } else {
                    toast("你没有安装微信，不能使用微信支付!")
                }
            }
        }
        mCommodityPayWayDialog.show(supportFragmentManager)
    }

    /**
     * Runs on the main thread for every SelectAddress post while the activity is registered, and
     * replaces the current choice, including one picked by loadAddress.
     */
    @Subscriber(tag = EventKeys.SelectAddress, mode = ThreadMode.MAIN)
    fun onAddressSelected(data: Address) {
        selectedAddress = data
        mNameTextView.text = selectedAddress!!.name
        mPhoneTextView.text = selectedAddress!!.phone
        mAddressTextView.text = selectedAddress!!.addressDetail
    }

    @Subscriber(tag = EventKeys.WeChatPay, mode = ThreadMode.MAIN)
    fun onWechatCallBack(resp: BaseResp) {
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_USER_CANCEL -> toastOrSnack("您已取消支付!")
            BaseResp.ErrCode.ERR_COMM -> toastOrSnack("支付失败，请检查微信是否正常登录!")
            BaseResp.ErrCode.ERR_OK -> {
                toastOrSnack("支付成功，耐心等等宝贝就飞到你手里咯!")
                mPayListener(true)
            }
        }
    }

    /**
     * Removes the bought items from the cart only when the screen was opened from it, so buying
     * from commodity detail or a waiting order leaves the cart unchanged.
     */
    private fun deleteFromShoppingCar() {
        if (from == fromShoppingCar) {
            ShoppingCarPresenter().deleteShoppingCar(commodities)
        }
    }

}
