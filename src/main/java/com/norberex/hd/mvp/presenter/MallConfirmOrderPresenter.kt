/*
 * Runs a mall checkout: it loads the user's addresses, creates an order on the server, then pays
 * for it by balance, no-cash password, Alipay or WeChat. Either confirmOrder or
 * confirmGroupPriceOrder must succeed first, because each stores the created order in the shared
 * order field, which every pay method reads with !!. Except for the address fetch, each network
 * call wraps its work in view.loading and view.completeLoading and shows failures as a toast with
 * the exception message. Balance and no-cash payments clear order on success. The Alipay methods
 * pass the server's order string to pullAlipay, which runs the SDK off the main thread and turns
 * its status into a Boolean for the listener.
 */
package com.norberex.hd.mvp.presenter

import android.app.Activity
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.norberex.hd.api.BasicListResult
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.MallService
import com.norberex.hd.api.service.UserService
import com.norberex.hd.bean.Address
import com.norberex.hd.bean.OrderJustBuild
import com.norberex.hd.bean.PayResult
import com.lzy.okgo.model.Response
import com.dalvanix.framework.mvp.IView
import com.dalvanix.okgogo.OKGoClient
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.LinkedList

class MallConfirmOrderPresenter {

    /**
     * Holds the order from the last successful confirm call. It is null until then, and is set to
     * null again after a balance or no-cash payment succeeds.
     */
    var order: OrderJustBuild? = null

    fun loadAddress(onAddressLoad: (List<Address>) -> Unit) {
        OKGoClient.create(UserService::class.java).address.execute(object : JsonCallBack<BasicListResult<Address>>() {
            override fun onError(type: Int, e: Throwable, response: Response<BasicListResult<Address>>?) {
                // The callback still runs on failure, with an empty list, so callers always get a
                // list but cannot tell a failed request from an account with no addresses.
                onAddressLoad.invoke(LinkedList<Address>())
            }

            override fun onSuccess(result: BasicListResult<Address>) {
                onAddressLoad.invoke(result.data)
            }
        })
    }

    /**
     * reqData is sent unchanged together with address.id.
     */
    fun confirmOrder(address: Address, reqData: String, view: IView, listener: () -> Unit) {
        view.loading()
        OKGoClient.create(MallService::class.java).confirmOrder(reqData, address.id).execute(object : JsonCallBack<BasicResult<OrderJustBuild>>() {
            override fun onSuccess(result: BasicResult<OrderJustBuild>) {
                order = result.data
                view.completeLoading()
                // The listener runs only after order is assigned, so a pay method called from
                // inside it sees the new order. On error the listener is not called at all.
                listener.invoke()
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<OrderJustBuild>>?) {
                view.toastOrSnack(e.message)
                view.completeLoading()
            }
        })
    }

    /**
     * Follows the same flow as confirmOrder, but the server builds the order from the goods,
     * group, quantity, price and address ids.
     */
    fun confirmGroupPriceOrder(address: Address, goodsId: String, groupId: String,quantity: Int,priceId: String, view: IView, listener: () -> Unit) {
        view.loading()
        OKGoClient.create(MallService::class.java).confirmOrderByPriceGroup(goodsId,groupId,quantity,priceId,address.id).execute(object : JsonCallBack<BasicResult<OrderJustBuild>>() {
            override fun onSuccess(result: BasicResult<OrderJustBuild>) {
                order = result.data
                view.completeLoading()
                listener.invoke()
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<OrderJustBuild>>?) {
                view.toastOrSnack(e.message)
                view.completeLoading()
            }
        })
    }
    fun balancePay(view: IView, password: String, consumeAmount: String, listener: (Boolean) -> Unit) {
        view.loading()
        // A fixed suffix is appended to the password before sending, and the order's type goes
        // along with its id. If no order has been confirmed, order!! throws NullPointerException.
        OKGoClient.create(MallService::class.java).balancePay(order!!.orderId, consumeAmount, password + "YOUR_PASSWORD_SALT",order!!.type).execute(object : JsonCallBack<BasicResult<String>>() {
            override fun onSuccess(result: BasicResult<String>?) {
                view.toastOrSnack("支付成功，耐心等等宝贝就飞到你手里哟!")
                view.completeLoading()
                listener.invoke(true)
                // order is cleared after the listener has run, so the listener can still read it.
                // Any later payment needs a fresh confirm call.
                order = null
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>?) {
                view.toastOrSnack(e.message)
                view.completeLoading()
                // order is kept on failure, so another pay method can be tried on the same order.
                listener.invoke(false)
            }
        })
    }


    fun alipay(view: IView, consumeAmount: String, listener: (Boolean) -> Unit) {
        view.loading()
        OKGoClient.create(MallService::class.java).aliPay(order!!.orderId, consumeAmount,order!!.type).execute(object : JsonCallBack<BasicResult<HashMap<String, String>>>() {
            override fun onSuccess(result: BasicResult<HashMap<String, String>>) {
                view.completeLoading()
                // The response map must contain "orderString". If the key is missing, orderInfo!!
                // throws inside this callback.
                val orderInfo = result.data["orderString"]
                // Loading has already been dismissed, and the result reaches the listener later
                // through pullAlipay. order is not cleared on this path.
                pullAlipay(view, orderInfo!!, listener)
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<HashMap<String, String>>>?) {
                view.toastOrSnack(e.message)
                view.completeLoading()
                listener.invoke(false)
            }
        })
    }

    fun wechatPay(view: IView, consumeAmount: String, listener: (Boolean) -> Unit) {
        view.loading()
        OKGoClient.create(MallService::class.java).wechatPay(order!!.orderId, consumeAmount,order!!.type).execute(object : JsonCallBack<BasicResult<HashMap<String, String>>>() {
            override fun onSuccess(result: BasicResult<HashMap<String, String>>) {
                view.completeLoading()
                // Each lowercase key from the server map is copied into the matching PayReq field.
                // A missing key leaves that field null.
                val param = result.data
                val req = PayReq()
                req.appId = param["appid"]
                req.partnerId = param["partnerid"]
                req.prepayId = param["prepayid"]
                req.nonceStr = param["noncestr"]
                req.timeStamp = param["timestamp"]
                req.packageValue = param["package"]
                req.sign = param["sign"]
                req.extData = null
                val api = WXAPIFactory.createWXAPI(view.context, "YOUR_WECHAT_APP_ID")
                val register = api.registerApp("YOUR_WECHAT_APP_ID")
                // When registration fails, the user gets a toast instead of the payment screen. On
                // both branches of this success path the listener is not invoked. Only onError
                // calls it, with false.
                if (register) {
                    api.sendReq(req)
                }else {
                    view.toastOrSnack("未能调起微信支付，可能您还没有安装微信!")
                }
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<HashMap<String, String>>>) {
                view.toastOrSnack(e.message)
                view.completeLoading()
                listener.invoke(false)
            }
        })
    }


    /**
     * Sends only the order id and the password with the same suffix as balancePay, with no amount.
     * On success order is cleared after the listener runs, as in balancePay.
     */
    fun noCashPay(view: IView, password: String, listener:(Boolean) ->Unit){
        view.loading()
        OKGoClient.create(MallService::class.java).noCashPay(order!!.orderId,password+"YOUR_PASSWORD_SALT").execute(object :JsonCallBack<BasicResult<String>>(){
            override fun onSuccess(result: BasicResult<String>?) {
                view.toastOrSnack("支付成功，耐心等等宝贝就飞到你手里哟!")
                view.completeLoading()
                listener.invoke(true)
                order = null
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>?) {
                view.toastOrSnack(e.message)
                view.completeLoading()
                listener.invoke(false)
            }
        })
    }
    /**
     * This group-price variant sends only the order id, with no amount or type. The rest is the
     * same as alipay.
     */
    fun alipayGroupPriceOrder(view: IView,  listener: (Boolean) -> Unit){
        view.loading()
        OKGoClient.create(MallService::class.java).alipayGroupPriceOrder(order!!.orderId).execute(object : JsonCallBack<BasicResult<HashMap<String, String>>>(){
            override fun onSuccess(result: BasicResult<HashMap<String, String>>) {
                view.completeLoading()
                val orderInfo = result.data["orderString"]
                pullAlipay(view, orderInfo!!, listener)
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<HashMap<String, String>>>?) {
                view.toastOrSnack(e.message)
                view.completeLoading()
                listener.invoke(false)
            }

        })
    }
    /**
     * A group-price version of wechatPay that sends only the order id. The PayReq building and
     * registration are the same.
     */
    fun wechatPayGroupPriceOrder(view: IView, listener: (Boolean) -> Unit){
        view.loading()
        OKGoClient.create(MallService::class.java).wechatPayGroupPriceOrder(order!!.orderId).execute(object : JsonCallBack<BasicResult<HashMap<String, String>>>(){
            override fun onSuccess(result: BasicResult<HashMap<String, String>>) {
                view.completeLoading()
                val param = result.data
                val req = PayReq()
                req.appId = param["appid"]
                req.partnerId = param["partnerid"]
                req.prepayId = param["prepayid"]
                req.nonceStr = param["noncestr"]
                req.timeStamp = param["timestamp"]
                req.packageValue = param["package"]
                req.sign = param["sign"]
                req.extData = null
                val api = WXAPIFactory.createWXAPI(view.context, "YOUR_WECHAT_APP_ID")
                val register = api.registerApp("YOUR_WECHAT_APP_ID")
                if (register) {
                    api.sendReq(req)
                }else {
                    view.toastOrSnack("未能调起微信支付，可能您还没有安装微信!")
                }
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<HashMap<String, String>>>) {
                view.toastOrSnack(e.message)
                view.completeLoading()
                listener.invoke(false)
            }

        })
    }

    /**
     * PayTask needs an Activity, so view.context is cast to one. If the context is not an
     * Activity, the cast throws ClassCastException.
     */
    private fun pullAlipay(view: IView, orderInfo: String, listener: (Boolean) -> Unit) {
        val payObservable = Observable.create<Map<String, String>> { observableEmitter ->
            val alipay = PayTask(view.context as Activity)
            // payV2 blocks until the user leaves the Alipay screen, which is why the work is
            // subscribed on a new thread and not the main thread.
            val result = alipay.payV2(orderInfo, true)
            // Exactly one value is emitted and the stream is never completed, so the subscriber
            // runs once per payment.
            observableEmitter.onNext(result)
        }

        // observeOn moves the handling back to the main thread, so the toasts and the listener run
        // on the UI thread.
        payObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe { alipayResult ->
            val payResult = PayResult(alipayResult)
            val resultStatus = payResult.resultStatus
            // 判断resultStatus 为9000则代表支付成功，6001为用户取消
            if (TextUtils.equals(resultStatus, "9000")) {
                view.toastOrSnack("支付成功，耐心等等宝贝就飞到你手里哟!")
                listener.invoke(true)
            } else if(TextUtils.equals(resultStatus, "6001")){
                view.toastOrSnack("你已取消支付!")
                listener.invoke(false)
            }else {
                view.toastOrSnack( "支付失败!")
                listener.invoke(false)
            }

        }
    }

}
