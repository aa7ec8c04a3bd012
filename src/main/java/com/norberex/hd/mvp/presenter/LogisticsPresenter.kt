/*
 * Fetches tracking details for one order through MallService, using the order id, logistics number
 * and company code, and passes the result or an error to the view. The view's loading state starts
 * before the request. completeLoading comes from onFinish, which OkGo calls after either onSuccess
 * or onError, so loading is closed on both paths.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.MallService
import com.norberex.hd.bean.Logistics
import com.norberex.hd.bean.Order
import com.norberex.hd.mvp.view.LogisticsView
import com.lzy.okgo.model.Response
import com.dalvanix.okgogo.OKGoClient

class LogisticsPresenter(v: LogisticsView) {
    private val view = v

    fun loadLogistics(order: Order) {
        view.loading()
        OKGoClient
                .create(MallService::class.java)
                .getLogistics(order.orderId, order.logisticsNumber, order.logisticsCompanyCode)
                .execute(object : JsonCallBack<BasicResult<Logistics>>() {
                    override fun onError(type: Int, e: Throwable?, response: Response<BasicResult<Logistics>>?) {
                        view.onLoadError()
                    }

                    override fun onSuccess(result: BasicResult<Logistics>) {
                        // The data of the result goes to the view as it stands.
                        view.setLogistics(result.data)
                    }

                    override fun onFinish() {
                        view.completeLoading()
                    }
                })
    }
}
