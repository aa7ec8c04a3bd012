/*
 * Tests the order list, order detail, logistics, review and after-sales screens on orders made
 * directly through the app's presenter, models and service instead of through the ordering
 * screens. mine() must run first: it logs in, saves the address that buy() orders to, and sets
 * main, which the grid and order helpers use. Orders are moved on by ApiStub.stub calls (shipping,
 * refunding) and by service requests, and then read back both from the screens and from the stub's
 * records for PHONE. The pager helpers reach the current OrderFragment's RecyclerView and wait for
 * an exact row count before reading rows.
 */
package com.norberex.hd

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.dalvanix.okgogo.OKGoClient
import com.norberex.hd.activities.AfterSalesCancelActivity
import com.norberex.hd.activities.MainActivity
import com.norberex.hd.activities.MallConfirmOrderActivity
import com.norberex.hd.activities.MerchantCommentActivity
import com.norberex.hd.activities.OrderActivity
import com.norberex.hd.activities.OrderAfterSalesReplyActivity
import com.norberex.hd.activities.OrderDetailActivity
import com.norberex.hd.activities.OrderInAfterSalesActivity
import com.norberex.hd.activities.OrderLogisticsViewActivity
import com.norberex.hd.activities.OrderReviewActivity
import com.norberex.hd.activities.fragment.OrderFragment
import com.norberex.hd.api.BasicListResult
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.MallService
import com.norberex.hd.bean.Address
import com.norberex.hd.mvp.model.MerchantModel
import com.norberex.hd.mvp.model.UserModel
import com.norberex.hd.mvp.presenter.MallConfirmOrderPresenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Orders by state, order detail, logistics, review and after-sales, on orders the ordering jobs make. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest : StandInTest() {
    companion object {
        const val PHONE = "13800000001"
    }

    /**
     * Set by mine(); every test calls mine() before any helper that touches it.
     */
    private lateinit var main: MainActivity

    /** Logs in, adds an address (UserModel, as the address screen does) and opens the mine tab. */
    private fun mine() {
        UserSteps.login()
        var done = false
        UserModel().addOrModifyAddress(true, null, "张三", "四川省", "成都市", "武侯区", "人民南路1号", "610000", PHONE, "1",
                object : JsonCallBack<BasicListResult<Address>>() {
                    override fun onSuccess(result: BasicListResult<Address>) { done = true }
                })
        Ui.waitFor("address") { done }
        main = UserSteps.main()
        Ui.click(main.findViewById<ViewGroup>(R.id.mBottomNavigationView).getChildAt(3))
    }

    /** One [goodsId] ordered as the confirm screen orders (MallConfirmOrderPresenter), paid by balance when [paid]. */
    private fun buy(goodsId: String, paid: Boolean = true): String {
        val presenter = MallConfirmOrderPresenter()
        var addresses: List<Address>? = null
        // The presenter's own address load supplies the Address that confirmOrder needs; buy()
        // always takes the first one, the one mine() saved.
        presenter.loadAddress { addresses = it }
        Ui.waitFor("addresses") { addresses != null }
        // Orders the goods' first price from the stub, one piece, as a JSON array of one line.
        val price = (ApiStub.state("prices", "goodsId" to goodsId) as JSONArray).getJSONObject(0).getString("id")
        val line = mapOf("id" to "0", "goodsId" to goodsId, "priceId" to price, "quantity" to "1")
        presenter.confirmOrder(addresses!![0], JSON.toJSONString(listOf(line)), main) {}
        // The presenter keeps the created order, and its orderId is what buy() returns.
        Ui.waitFor("order") { presenter.order != null }
        val id = presenter.order!!.orderId
        if (paid) {
            var done: Boolean? = null
            // Pays with the pay password "000001"; the callback gets true on success, and the wait
            // is for that.
            presenter.balancePay(main, "000001", "0") { done = it }
            Ui.waitFor("payment") { done == true }
            // Lets the success snack finish so it does not cover a later test's snack wait.
            Ui.snacksRunOut() // its 支付成功, which no test awaits
        }
        return id
    }

    /** Waits for a successful answer to what [send] sends with the callback it is given. */
    private fun answered(send: (JsonCallBack<BasicResult<String>>) -> Unit) {
        var ok = false
        send(object : JsonCallBack<BasicResult<String>>() {
            // Only onSuccess sets ok, so an answer that is not successful leaves the wait below
            // unmet.
            override fun onSuccess(result: BasicResult<String>) { ok = true }
        })
        Ui.waitFor("answer") { ok }
    }

    /**
     * Sends a service request built by the caller with the waiting callback.
     */
    private fun sent(request: com.lzy.okgo.request.base.Request<*, *>) = answered { request.execute(it) }

    private fun mall() = OKGoClient.create(MallService::class.java)

    /** An offline order: the merchant M1001 paid from the balance as the pay screen pays (MerchantModel). */
    private fun payMerchant(amount: String) = answered { MerchantModel().balancePay(amount, "M1001", "000001", it) }

    /**
     * first throws if the stub has no order with that orderId for PHONE.
     */
    private fun order(id: String) = (ApiStub.state("orders", "phone" to PHONE) as JSONArray).map { it as JSONObject }.first { it.getString("orderId") == id }

    /**
     * Advances the main looper's clock by [ms], running whatever was posted for that time.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The order list opened from the mine tab's order grid entry [position]. */
    private fun orders(position: Int): ActivityController<OrderActivity> {
        // The grid's entry position chooses the start page: 0 opens page 1 with the unpaid orders,
        // 1 the ones awaiting shipment, 2 those awaiting receipt and 3 the offline orders awaiting
        // review.
        main.findViewById<GridView>(R.id.mOrderGridView).performItemClick(null, position, 0)
        // Built on the intent the grid started, so the test holds a controller for pause/resume
        // and recreate.
        return Robolectric.buildActivity(OrderActivity::class.java, Ui.nextStarted(OrderActivity::class.java)).setup()
    }

    private fun OrderActivity.pager() = findViewById<ViewPager>(R.id.mViewPager)

    /** The list of the page shown, once it has [count] rows. */
    private fun OrderActivity.rows(count: Int): RecyclerView {
        // Reaches the page's fragment through the pager adapter's getItem at the current index and
        // reads its RecyclerView.
        val list = ((pager().adapter as FragmentPagerAdapter).getItem(pager().currentItem) as OrderFragment).recyclerView
        // Waits on the adapter's count, not the views laid out; rows(0) is how the tests wait for
        // a row to leave the list.
        Ui.waitFor("$count rows") { list.adapter!!.itemCount == count }
        return list
    }

    private fun RecyclerView.row(position: Int): View {
        // Scrolling makes the row bind, since the holder is null until it has been laid out.
        scrollToPosition(position)
        Ui.waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The detail's state and the actions it shows, in button order. */
    private fun OrderDetailActivity.shown() = text(R.id.mOrderStatusTextView) + ": " + listOf(R.id.mHandler1TextView, R.id.mHandler2TextView,
            R.id.mHandler3TextView).map { findViewById<TextView>(it) }.filter { it.visibility == View.VISIBLE }.joinToString(" ") { it.text }

    /** A row's two action buttons. */
    private fun View.actions() = text(R.id.mStateHandlerTextView) + " " + text(R.id.mHandlerTextView)

    /** A row's action [id], then the reminder dialog's sure. */
    private fun View.confirm(id: Int) {
        Ui.click(findViewById(id))
        Ui.click(Ui.dialogButton(BUTTON_POSITIVE))
    }

    /** A tap on a tab (the group's tabs have no click listener of their own). */
    private fun tab(order: OrderActivity, id: Int) {
        order.findViewById<View>(id).performClick()
        Ui.idle()
    }

    @Test
    fun ordersByState() {
        mine()
        // Three orders: one left unpaid to cancel, one left unpaid to pay from its detail, and one
        // paid, shipped and received.
        val cancelled = buy("127", paid = false)
        val later = buy("128", paid = false)
        val received = buy("129")
        ApiStub.stub("ship", "orderId" to received)
        // An offline order of 88.00 with merchant M1001, listed on the offline side of the all
        // tab.
        payMerchant("88")
        val controller = orders(0)
        val list = controller.get()
        // Grid entry 0 opens on page 1, where the two unpaid orders are listed.
        assertEquals(1, list.pager().currentItem)
        assertEquals("取消订单 去付款", list.rows(2).row(1).actions())
        // Row 1 is the cancelled order; after confirming, the list drops to 1 row and the stub
        // records status 9.
        list.rows(2).row(1).confirm(R.id.mStateHandlerTextView)
        list.rows(1)
        assertEquals(9, order(cancelled).getIntValue("status"))
        Ui.click(list.rows(1).row(0).findViewById(R.id.mHandlerTextView))
        // The row's pay action starts the confirm screen; the test only checks that it was
        // started.
        Ui.nextStarted(MallConfirmOrderActivity::class.java)
        // pays the other from its detail: the confirm screen, balance, the pay password
        Ui.click(list.rows(1).row(0).findViewById(R.id.mContentView))
        val detail = Ui.open(OrderDetailActivity::class.java)
        Ui.click(detail.findViewById(R.id.mHandler3TextView))
        val confirm = Ui.open(MallConfirmOrderActivity::class.java)
        Ui.waitFor("address") { confirm.findViewById<TextView>(R.id.mNameTextView).text == "张三" }
        Ui.click(confirm.findViewById(R.id.mSubmitButton))
        val payWay = confirm.supportFragmentManager.findFragmentByTag("CommodityPayWayDialog") as DialogFragment
        Ui.click(payWay.dialog.findViewById(R.id.mSubmitButton))
        // Gives the pay way sheet time to close and the password dialog to show before it is typed
        // into.
        idleFor(300)
        Ui.type(ShadowDialog.getLatestDialog().findViewById(R.id.mPayPasswordEditText), "000001")
        Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.mSureButton))
        Ui.waitFor("paid") { confirm.isFinishing }
        // The paid order has status 1, and the detail still open shows the awaiting-shipment
        // actions.
        assertEquals(1, order(later).getIntValue("status"))
        assertEquals("待发货: 申请售后 提醒发货", detail.shown())
        // Pausing and resuming reloads the list, so the paid order leaves the unpaid page.
        controller.pause().resume()
        list.rows(0)
        tab(list, R.id.mTabWaitForSendOutRadioButton)
        assertEquals("待发货 提醒发货", list.rows(1).row(0).actions())
        tab(list, R.id.mTabWaitForReceiveRadioButton)
        assertEquals("查看物流 确认收货", list.rows(1).row(0).actions())
        // Confirming receipt moves the order to status 3 and off this page.
        list.rows(1).row(0).confirm(R.id.mHandlerTextView)
        list.rows(0)
        assertEquals(3, order(received).getIntValue("status"))
        tab(list, R.id.mTabWaitForEvaluateRadioButton) // the mall orders awaiting review
        assertEquals("删除订单 去评价", list.rows(1).row(0).actions())
        // Deleting a reviewable order marks it deleted in the stub and removes the row.
        list.rows(1).row(0).confirm(R.id.mStateHandlerTextView)
        list.rows(0)
        assertEquals(true, order(received).getBooleanValue("deleted"))
        tab(list, R.id.mTabAllRadioButton) // all mall orders
        assertEquals("砂锅", list.rows(1).row(0).text(R.id.mCommodityNameTextView))
        // A second tap on the all tab switches its list from mall orders to offline ones.
        tab(list, R.id.mTabAllRadioButton) // all offline orders
        val offline = list.rows(1).row(0)
        assertEquals("老码头火锅 ￥88.00", offline.text(R.id.mMerchantNameTextView) + " " + offline.text(R.id.mOrderAmountTextView))
        assertEquals("删除订单 去评价", offline.actions())
        // the screen made anew (a rotation): the all tab still switches its list, to the mall orders
        Ui.quiet()
        controller.recreate()
        tab(controller.get(), R.id.mTabAllRadioButton)
        assertEquals("砂锅", controller.get().rows(1).row(0).text(R.id.mCommodityNameTextView))
    }

    @Test
    fun orderDetail() {
        mine()
        // Grid entry 1 then shows this paid order awaiting shipment.
        buy("128")
        Ui.click(orders(1).get().rows(1).row(0).findViewById(R.id.mContentView))
        val detail = Ui.open(OrderDetailActivity::class.java)
        // 49.00 price + 10.00 freight = 59.00 total, paid from the balance.
        assertEquals(listOf("联系人：张三", "联系电话：13800000001", "收货地址：四川省成都市武侯区人民南路1号", "砂锅", "x1", "￥49.00", "￥10.00", "￥59.00", "余额支付"),
                listOf(R.id.mNameTextView, R.id.mPhoneTextView, R.id.mAddressTextView, R.id.mCommodityNameTextView, R.id.mBuyNumberTextView,
                        R.id.mCommodityPriceTextView, R.id.mCommodityFreightTextView, R.id.mOrderTotalAmountTextView, R.id.mPayWayTextView).map { detail.text(it) })
        assertEquals("待发货: 申请售后 提醒发货", detail.shown())
        Ui.click(detail.findViewById(R.id.mHandler3TextView))
        // Runs 2.1 s of delayed posts on the main looper before the reminder's snack is awaited.
        idleFor(2100)
        Ui.waitForSnack(detail, "提醒成功,请耐心等待商家发货!")
    }

    @Test
    fun actionsFollowState() {
        mine()
        // Seven orders: index 0 unpaid, 1 paid, 2 to 4 shipped, 3 and 4 received, 4 reviewed, 5
        // and 6 under after-sales, and 6 refunded.
        val made = listOf(buy("127", paid = false), buy("128"), buy("129"), buy("130"), buy("131"), buy("132"), buy("133"))
        made.drop(2).take(3).forEach { ApiStub.stub("ship", "orderId" to it) }
        made.slice(3..4).forEach { sent(mall().confirmReceiptOrder(it, null)) }
        // The review is keyed by the order's "id" field, not by its orderId.
        sent(mall().review(order(made[4]).getString("id"), "很好用", 5, ""))
        made.drop(5).forEach { sent(mall().replyRefund(it, "质量问题", "有破损", "", "")) }
        ApiStub.stub("refund", "orderId" to made[6])
        val expected = listOf("取消订单 去付款" to "待付款: 取消订单 去付款", "待发货 提醒发货" to "待发货: 申请售后 提醒发货",
                "查看物流 确认收货" to "待收货: 申请售后 查看物流 确认收货", "删除订单 去评价" to "待评价: 删除订单 去评价",
                "交易成功 删除订单" to "交易成功: 删除订单", "未知状态 删除订单" to "售后中: 撤销申请",
                "未知状态 删除订单" to "售后成功退款金额：￥49.00: 删除订单").reversed()
        Ui.click(main.findViewById(R.id.mMyOrderButton))
        val list = Robolectric.buildActivity(OrderActivity::class.java, Ui.nextStarted(OrderActivity::class.java)).setup().get()
        tab(list, R.id.mTabAllRadioButton) // all mall orders, newest first
        val rows = list.rows(7)
        val shown = (0 until 7).map { i ->
            Ui.click(rows.row(i).findViewById(R.id.mContentView))
            rows.row(i).actions() to Ui.open(OrderDetailActivity::class.java).shown()
        }
        assertEquals(expected, shown)
    }

    @Test
    fun logistics() {
        mine()
        val id = buy("129")
        // The shipping stub returns the number that the logistics screen must show.
        val number = ApiStub.stub("ship", "orderId" to id).getJSONObject("data").getString("logisticsNumber")
        // On the awaiting-receipt page, the row's state button opens the logistics screen.
        Ui.click(orders(2).get().rows(1).row(0).findViewById(R.id.mStateHandlerTextView))
        val view = Ui.open(OrderLogisticsViewActivity::class.java)
        val traces = view.findViewById<ListView>(R.id.mTraceListView)
        Ui.waitFor("traces") { traces.adapter.count > 0 }
        assertEquals("物流公司：顺丰速运 运单编号：$number", view.text(R.id.mLogisticsCompanyTextView) + " " + view.text(R.id.mLogisticsNumberTextView))
        assertEquals("商家已发货，快件已交给顺丰速运", traces.adapter.getView(0, null, traces).text(R.id.mTraceContextTextView))
    }

    /** Stars and text on the review screen, then submit; the screen closes. */
    private fun review(screen: OrderReviewActivity, stars: Int, text: String) {
        // The rating bar's children are the stars, so star n is child n - 1.
        Ui.click(screen.findViewById<ViewGroup>(R.id.mRatingBar).getChildAt(stars - 1))
        Ui.type(screen.findViewById(R.id.mReviewContentEditText), text)
        Ui.click(screen.findViewById(R.id.mSubmitButton))
    }

    @Test
    fun review() {
        mine()
        val id = buy("130")
        ApiStub.stub("ship", "orderId" to id)
        sent(mall().confirmReceiptOrder(id, null))
        payMerchant("66")
        // Grid entry 3 opens the offline orders awaiting review, where the 66.00 merchant payment
        // is listed.
        val controller = orders(3) // offline orders awaiting review
        val list = controller.get()
        Ui.click(list.rows(1).row(0).findViewById(R.id.mHandlerTextView))
        val merchant = Ui.open(OrderReviewActivity::class.java)
        assertEquals("评价商家 老码头火锅", merchant.text(R.id.mTitleTextView) + " " + merchant.text(R.id.mNameTextView))
        review(merchant, 4, "")
        // A review with no text is refused and the screen stays open for the second try.
        Ui.waitForSnack(merchant, "请输入评价内容")
        review(merchant, 4, "味道很好，服务周到")
        Ui.waitFor("reviewed") { merchant.isFinishing }
        controller.pause().resume()
        list.rows(0)
        // Opened directly with the merchant code the payment used, to check that the new review is
        // listed first.
        val comments = Ui.open(MerchantCommentActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MerchantCommentActivity::class.java).putExtra("MerchantCode", "M1001"))
        Ui.waitFor("the review first among the merchant's comments") {
            comments.listView.adapter.count > 0 && comments.listView.adapter.getView(0, null, comments.listView).text(R.id.mCommentDetailTextView) == "味道很好，服务周到"
        }
        // One tap on the all... the review tab here switches to the mall orders awaiting review,
        // where the received 蒸锅 order is listed.
        tab(list, R.id.mTabWaitForEvaluateRadioButton) // mall orders awaiting review
        Ui.click(list.rows(1).row(0).findViewById(R.id.mHandlerTextView))
        val commodity = Ui.open(OrderReviewActivity::class.java)
        assertEquals("评价商品 蒸锅", commodity.text(R.id.mTitleTextView) + " " + commodity.text(R.id.mNameTextView))
        review(commodity, 5, "好用不粘")
        Ui.waitFor("reviewed") { commodity.isFinishing }
        controller.pause().resume()
        list.rows(0)
        // The stub stores the commodity review under goodsId 130 with its text and 5 stars.
        assertEquals("好用不粘 5", (ApiStub.state("goodsComments", "goodsId" to "130") as JSONArray).getJSONObject(0).let { it.getString("content") + " " + it.getIntValue("star") })
    }

    @Test
    fun afterSales() {
        mine()
        val id = buy("131")
        Ui.click(orders(1).get().rows(1).row(0).findViewById(R.id.mContentView))
        val detail = Ui.open(OrderDetailActivity::class.java)
        Ui.click(detail.findViewById(R.id.mHandler1TextView))
        val reply = Ui.open(OrderAfterSalesReplyActivity::class.java)
        // The order is paid but not shipped, so the reply screen hides the logistics fields.
        assertEquals(View.GONE, reply.findViewById<View>(R.id.mLogisticsCompanyContainer).visibility) // not sent: refund only
        Ui.type(reply.findViewById(R.id.mRefundDescriptionEditText), "不想要了")
        Ui.click(reply.findViewById(R.id.mSubmitButton))
        Ui.waitForSnack(reply, "请选择退款原因!")
        Ui.click(reply.findViewById(R.id.mRefundReasonContainer))
        // Item 1 of the reason list is 质量问题, as the stored refundReason below confirms.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(1)
        Ui.click(reply.findViewById(R.id.mSubmitButton))
        Ui.waitFor("requested") { reply.isFinishing }
        // A request moves the order to status 7, and the detail still open then offers only to
        // withdraw it.
        assertEquals("7 质量问题", order(id).let { it.getString("status") + " " + it.getString("refundReason") })
        assertEquals("售后中: 撤销申请", detail.shown())
        // Grid entry 4 opens the after-sales list, a separate screen.
        main.findViewById<GridView>(R.id.mOrderGridView).performItemClick(null, 4, 0)
        val afterSales = Ui.open(OrderInAfterSalesActivity::class.java)
        val rows = afterSales.findViewById<RecyclerView>(R.id.mRecyclerView)
        Ui.waitFor("1 row") { rows.adapter!!.itemCount == 1 }
        assertEquals("仅退款 受理中", rows.row(0).text(R.id.mStateHandlerTextView))
        Ui.click(rows.row(0).findViewById(R.id.mContentView))
        Ui.click(Ui.open(OrderDetailActivity::class.java).findViewById(R.id.mHandler3TextView))
        val cancel = Ui.open(AfterSalesCancelActivity::class.java)
        Ui.click(cancel.findViewById(R.id.mCancelButton))
        Ui.waitFor("cancelled") { cancel.isFinishing }
        // Withdrawing returns the order to status 1, empties the after-sales list and restores the
        // detail's awaiting-shipment actions.
        assertEquals(1, order(id).getIntValue("status"))
        assertEquals(0, rows.adapter!!.itemCount)
        assertEquals("待发货: 申请售后 提醒发货", detail.shown())
    }
}
