/*
 * Checks an after-sales refund form and, if it is complete, sends the refund request to the mall
 * service. The checks run in order: reason, then description, then courier company and tracking
 * number for wait-for-receive orders only. The first empty value shows a message and stops. A
 * loading indicator is shown before the request and cleared in onFinish, whether it succeeds or
 * fails. On success the order is posted on the EventBus and the hosting screen is closed.
 */
package com.norberex.hd.mvp.presenter

import android.app.Activity

import com.norberex.hd.activities.OrderActivity
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.MallService
import com.norberex.hd.bean.Order
import com.norberex.hd.common.EventKeys
import com.lzy.okgo.model.Response
import com.dalvanix.framework.mvp.IView
import com.dalvanix.okgogo.OKGoClient

import org.simple.eventbus.EventBus

class OrderAfterSalesReplyPresenter(private val view: IView) {
    fun replyAfterSales(mOrderType: Int, order: Order, mSelectedReason: String, desc: String, logisticsCompany: String, logisticsCode: String) {
        when {
            mSelectedReason == "" -> view.toastOrSnack("请选择退款原因!")
            desc == "" -> view.toastOrSnack("请输入退款说明!")
            else -> {
                // Courier fields are checked only for Type_Wait_For_Receive orders. For any other
                // type, both logistics strings go into the request as given, even if they are
                // empty.
                if (mOrderType == OrderActivity.Type_Wait_For_Receive) {
                    if(logisticsCompany == "") {
                        view.toastOrSnack("请输入你退货使用快递公司!")
                        return
                    }
                    if(logisticsCode == "") {
                        view.toastOrSnack("请输入你退货使用快递单号!")
                        return
                    }
                }
                view.loading()
                OKGoClient.create(MallService::class.java)
                        .replyRefund(order.orderId, mSelectedReason, desc, logisticsCompany, logisticsCode)
                        .execute(object : JsonCallBack<BasicResult<String>>() {
                            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>?) {
                                view.toastOrSnack(e.message)
                            }

                            override fun onSuccess(response: Response<BasicResult<String>>, result: BasicResult<String>) {
                                view.toastOrSnack("已成功申请退款，请耐心等待商家处理!")
                                EventBus.getDefault().post(order, EventKeys.OrderAfterSaleReply)
                                (view.getContext() as Activity).finish()
                            }

                            override fun onFinish() {
                                view.completeLoading()
                            }
                        })
            }
        }
    }
}
