/*
 * Starts merchant payments by balance, integral, WeChat or Alipay, reports the outcome to
 * MerchantPayView, and closes the hosting Activity on success. setMchCode must run before any
 * payment, because every model call reads the lateinit merchant code. pay checks the amount and
 * dispatches it: balance and integral only ask the view for a password, and the view then calls
 * payByBalance or payByIntegral. WeChat and Alipay first request order parameters from the server
 * and then hand them to the platform SDK. The presenter registers with EventBus when it is created
 * so it can receive WeChat results, so destroy must be called to unregister it.
 */
package com.norberex.hd.mvp.presenter

import android.app.Activity
import android.text.TextUtils

import com.alipay.sdk.app.PayTask
import com.norberex.hd.R
import com.norberex.hd.activities.fragment.PayWayChoiceFragment.PayType
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.bean.PayResult
import com.norberex.hd.common.EventKeys
import com.norberex.hd.mvp.model.MerchantModel
import com.norberex.hd.mvp.view.MerchantPayView
import com.lzy.okgo.model.Response
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class MerchantPayPresenter(v: MerchantPayView) {
    private val view: MerchantPayView = v
    private val model: MerchantModel = MerchantModel()
    /**
     * Every payment call reads this without a check, so reading it before setMchCode throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mchCode: String

    init {
        EventBus.getDefault().register(this)
    }

    /**
     * This must be called when the view goes away, or EventBus keeps a reference to this presenter
     * and its view.
     */
    fun destroy() {
        EventBus.getDefault().unregister(this)
    }

    fun setMchCode(code: String) {
        this.mchCode = code
    }

    /**
     * Only the empty string is rejected here; whitespace or non-numeric text is not checked.
     */
    fun pay(payAmount: String, payType: PayType) {
        if (payAmount == "") {
            view.toastOrSnack(R.string.toast_input_pay_amount)
            return
        }
        // No request is made here for Balance or Integral; the view collects the password and
        // calls back into payByBalance or payByIntegral with the same amount.
        when (payType) {
            PayType.Balance -> view.notifyBalancePayInputPassword(payAmount)
            PayType.WeChat -> payByWeChat(payAmount)
            PayType.Alipay -> payByAlipay(payAmount)
            PayType.Integral -> view.notifyIntegralPayInputPassword(payAmount)
            else -> {}
        }
    }

    fun payByBalance(payAmount: String, password: String) {
        view.loading()
        model.balancePay(payAmount, mchCode, password, object : JsonCallBack<BasicResult<String>>() {
            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>?) {
                view.toastOrSnack(e.message)
            }

            // The view context is cast to Activity, so this presenter expects an Activity-backed
            // view; the screen closes after the success toast.
            override fun onSuccess(result: BasicResult<String>?) {
                view.toastOrSnack(R.string.pay_successful, true)
                (view.context as Activity).finish()
            }

            override fun onFinish() {
                view.completeLoading()
            }
        })
    }

    fun payByIntegral(payAmount: String, password: String) {
        view.loading()
        model.integralPay(payAmount, mchCode, password, object : JsonCallBack<BasicResult<String>>() {
            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>?) {
                view.toastOrSnack(e.message)
            }

            // The success handling is the same as on the balance path.
            override fun onSuccess(result: BasicResult<String>?) {
                view.toastOrSnack(R.string.pay_successful, true)
                (view.context as Activity).finish()
            }

            override fun onFinish() {
                view.completeLoading()
            }
        })
    }

    private fun payByWeChat(payAmount: String) {
        view.loading()
        model.wechatPay(payAmount, mchCode, object : JsonCallBack<BasicResult<HashMap<String, String>>>() {
            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<HashMap<String, String>>>?) {
                view.toastOrSnack(e.message)
            }

            override fun onSuccess(result: BasicResult<HashMap<String, String>>) {
                // The server returns the signed WeChat request fields as a string map, and a
                // missing key leaves the matching PayReq field null.
                val param = result.data
                val payReq = PayReq()
                payReq.appId = param["appid"]
                payReq.partnerId = param["partnerid"]
                payReq.prepayId = param["prepayid"]
                payReq.nonceStr = param["noncestr"]
                payReq.timeStamp = param["timestamp"]
                payReq.packageValue = param["package"]
                payReq.sign = param["sign"]
                payReq.extData = null
                val api = WXAPIFactory.createWXAPI(view.context, "YOUR_WECHAT_APP_ID")
                val registered = api.registerApp("YOUR_WECHAT_APP_ID")
                // The payment result does not come back here; it arrives later through the
                // EventBus handler below.
                if (registered) {
                    api.sendReq(payReq)
                } else {
                    view.toastOrSnack("未能调起微信支付，可能您还没有安装微信!")
                }
            }

            override fun onFinish() {
                view.completeLoading()
            }
        })
    }

    private fun payByAlipay(payAmount: String) {
        view.loading()
        model.alipay(payAmount, mchCode, object : JsonCallBack<BasicResult<HashMap<String, String>>>() {
            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<HashMap<String, String>>>?) {
                view.toastOrSnack(e.message)
            }

            override fun onSuccess(result: BasicResult<HashMap<String, String>>) {
                // An empty or missing orderString ends the flow silently once onFinish clears the
                // loading state.
                val orderInfo = result.data["orderString"]
                if (!TextUtils.isEmpty(orderInfo)) {
                    pullAlipay(orderInfo!!)
                }
            }

            override fun onFinish() {
                view.completeLoading()
            }
        })
    }

    // WeChat pay result delivered through the event bus
    @Subscriber(tag = EventKeys.WeChatPay)
    private fun onEventMainThread(data: BaseResp) {
        // Error codes other than these three produce no message.
        when (data.errCode) {
            BaseResp.ErrCode.ERR_USER_CANCEL -> view.toastOrSnack(R.string.toast_cancel_pay)
            BaseResp.ErrCode.ERR_COMM -> view.toastOrSnack(R.string.pay_failed)
            BaseResp.ErrCode.ERR_OK -> {
                view.toastOrSnack(R.string.pay_successful, true)
                (view.context as Activity).finish()
            }
        }
    }

    private fun pullAlipay(orderInfo: String) {
        // payV2 blocks until Alipay returns, so it runs on a new thread and the result map is
        // handled on the main thread.
        Observable.create<Map<String, String>> { emitter -> emitter.onNext(PayTask(view.context as Activity).payV2(orderInfo, true)) }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { alipayResult ->
                    val payResult = PayResult(alipayResult)
                    // Any status other than the two checked strings is reported as a failure.
                    val resultStatus = payResult.resultStatus

                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        view.toastOrSnack(R.string.pay_successful, true)
                        (view.context as Activity).finish()
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        //取消支付
                        view.toastOrSnack(R.string.toast_cancel_pay)
                    } else {
                        // 支付失败
                        view.toastOrSnack(R.string.pay_failed)
                    }
                }
    }
}
