/*
 * Loads paged order lists into a ListView and runs single-order actions through the user and mall
 * services: confirm receipt, delete, cancel, and cancel after-sales. The three list loaders share
 * one paging field. Each loader computes its page from that field through PageUtil.getPage, and
 * each success overwrites it. So the page a loader requests depends on whichever loader last
 * succeeded on this instance. Action methods report through IView messages and call the caller's
 * listener on success. Delete and cancel also post the order on the EventBus.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.api.BasicPagedListResult
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.MallService
import com.norberex.hd.api.service.UserService
import com.norberex.hd.bean.Order
import com.norberex.hd.bean.WaitForReviewMerchantOrder
import com.norberex.hd.bean.WaitForReviewOrder
import com.norberex.hd.common.EventKeys
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.framework.mvp.IView
import com.dalvanix.okgogo.OKGoClient

import java.util.LinkedList

import org.simple.eventbus.EventBus

class OrderPresenter {
    /**
     * Holds the last page wrapper received from any of the three loaders. It is null until the
     * first success. It is passed to PageUtil.getPage together with the refresh flag.
     */
    private var mOrderPagedInfo: BasicPagedListResult.ListWrapper<Order>? = null
    fun loadOrders(view: ListView<Order>,
                   refresh: Boolean,
                   flag: Int) {
        OKGoClient.create(UserService::class.java)
                .getOrders(flag,
                        PageUtil.getPage(refresh, mOrderPagedInfo))
                .execute(object : JsonCallBack<BasicPagedListResult<Order>>() {
                    override fun onSuccess(result: BasicPagedListResult<Order>) {
                        mOrderPagedInfo = result.data
                        // If the wrapper is missing, it counts as the last page, and its data
                        // falls back to an empty LinkedList. So a response without data shows as a
                        // final, empty page.
                        val lastPage = mOrderPagedInfo?.isLastPage() ?: true
                        val data = mOrderPagedInfo?.data ?: LinkedList()
                        // setData runs first, so checkEmptyState sees the new list.
                        // refreshComplete runs last, ending the pull-to-refresh or load-more
                        // state.
                        view.setData(refresh, lastPage, data)
                        view.checkEmptyState()
                        view.refreshComplete()
                    }

                    override fun onError(type: Int,
                                         e: Throwable,
                                         response: Response<BasicPagedListResult<Order>>?) {
                        // On failure the field keeps the previous wrapper. The next call then
                        // computes its page from the last successful response, not from this
                        // failed one.
                        view.updateByThrowable(e)
                        view.refreshComplete()
                    }
                })
    }

    fun loadMallWaitForReviewOrder(view: ListView<Order>, refresh: Boolean) {
        OKGoClient.create(UserService::class.java)
                .getMallWaitForReviewOrders(PageUtil.getPage(refresh, mOrderPagedInfo))
                .execute(object : JsonCallBack<BasicPagedListResult<WaitForReviewOrder>>() {
                    override fun onSuccess(result: BasicPagedListResult<WaitForReviewOrder>) {
                        // The review-order wrapper is cast to the Order wrapper type. This lets it
                        // be stored in the shared paging field and passed to the ListView<Order>.
                        mOrderPagedInfo = result.data as BasicPagedListResult.ListWrapper<Order>
                        val lastPage = mOrderPagedInfo?.isLastPage() ?: true
                        val data = mOrderPagedInfo?.data ?: LinkedList()
                        view.setData(refresh, lastPage, data)
                        view.checkEmptyState()
                        view.refreshComplete()
                    }

                    override fun onError(type: Int,
                                         e: Throwable,
                                         response: Response<BasicPagedListResult<WaitForReviewOrder>>?) {
                        view.updateByThrowable(e)
                        view.refreshComplete()
                    }
                })
    }

    fun loadMerchantWaitForReviewOrder(view: ListView<Order>, refresh: Boolean) {
        OKGoClient.create(UserService::class.java)
                .getMerchantWaitForReviewOrders(PageUtil.getPage(refresh, mOrderPagedInfo))
                .execute(object : JsonCallBack<BasicPagedListResult<WaitForReviewMerchantOrder>>() {
                    override fun onSuccess(result: BasicPagedListResult<WaitForReviewMerchantOrder>) {
                        // Same handling as the mall review list, applied here to the merchant
                        // review-order wrapper.
                        mOrderPagedInfo = result.data as BasicPagedListResult.ListWrapper<Order>
                        val lastPage = mOrderPagedInfo?.isLastPage() ?: true
                        val data = mOrderPagedInfo?.data ?: LinkedList()
                        view.setData(refresh, lastPage, data)
                        view.checkEmptyState()
                        view.refreshComplete()
                    }

                    override fun onError(type: Int,
                                         e: Throwable,
                                         response: Response<BasicPagedListResult<WaitForReviewMerchantOrder>>?) {
                        view.updateByThrowable(e)
                        view.refreshComplete()
                    }
                })
    }

    /**
     * 确认收货
     */
    fun confirmReceived(view: IView, order: Order, password: String, listener: () -> Unit) {
        // The loading indicator is cleared in onFinish, so it ends after either the success or the
        // error callback.
        view.loading()
        OKGoClient.create(MallService::class.java)
                // An empty password (the screens ask none) sends no payPassword at all.
                .confirmReceiptOrder(order.orderId, password.ifEmpty { null })
                .execute(object : JsonCallBack<BasicResult<String>>() {
                    override fun onError(type: Int,
                                         e: Throwable,
                                         response: Response<BasicResult<String>>) {
                        view.toastOrSnack(e.message)
                    }

                    override fun onSuccess(result: BasicResult<String>?) {
                        view.toastOrSnack("确认收货成功!")
                        // Status is set to 3 on the passed object itself before the listener runs.
                        // Any holder of this same instance sees the new status without reloading
                        // the list.
                        order.status = 3
                        listener()
                    }

                    override fun onFinish() {
                        view.completeLoading()
                    }
                })
    }

    /**
     * 删除订单
     */
    fun deleteOrder(view: IView, order: Order, listener: () -> Unit) {
        OKGoClient.create(MallService::class.java)
                .deleteOrder(order.orderId)
                .execute(object : JsonCallBack<BasicResult<String>>() {
                    override fun onError(type: Int,
                                         e: Throwable,
                                         response: Response<BasicResult<String>>) {
                        view.toastOrSnack(e.message)
                    }

                    override fun onSuccess(result: BasicResult<String>?) {
                        view.toastOrSnack("订单删除成功!")
                        // The caller's listener runs first, then the DeleteOrder event goes to
                        // other bus subscribers.
                        listener()
                        EventBus.getDefault().post(order, EventKeys.DeleteOrder)
                    }

                    override fun onFinish() {
                        view.completeLoading()
                    }
                })
    }

    /**
     * 取消订单
     */
    fun cancelOrder(view: IView, order: Order, listener: () -> Unit) {
        OKGoClient.create(MallService::class.java)
                .cancelOrder(order.orderId)
                .execute(object : JsonCallBack<BasicResult<String>>() {
                    override fun onError(type: Int,
                                         e: Throwable,
                                         response: Response<BasicResult<String>>) {
                        view.toastOrSnack(e.message)
                    }

                    override fun onSuccess(result: BasicResult<String>?) {
                        view.toastOrSnack("订单取消成功!")
                        listener()
                        // Tag "10" marks a cancelled order for bus subscribers; the listener runs
                        // before it is posted.
                        EventBus.getDefault().post(order, EventKeys.CancelOrder)
                    }

                    override fun onFinish() {
                        view.completeLoading()
                    }
                })
    }

    /**
     * 取消售后
     */
    fun cancelAfterReply(view: IView, orderId: String, listener: () -> Unit) {
        // Unlike the other actions, this one takes only the order id and touches no loading state.
        // On success it only shows a message and calls the listener, with no EventBus post.
        OKGoClient.create(UserService::class.java)
                .cancelAfterSaleReply(orderId)
                .execute(object : JsonCallBack<BasicResult<String>>() {
                    override fun onSuccess(result: BasicResult<String>) {
                        view.toastOrSnack("取消售后生气成功!")
                        listener()
                    }

                    override fun onError(type: Int,
                                         e: Throwable,
                                         response: Response<BasicResult<String>>?) {
                        // Any failure is shown as the exception's message; the listener is not
                        // called.
                        view.toastOrSnack(e.message)
                    }
                })
    }

}
