/*
 * Drives the withdrawal screen by loading the bound bank card and by submitting a withdrawal,
 * wrapping each request in the view's loading and completeLoading calls. Both requests show an
 * error as the throwable's message and end the loading state on either outcome.
 */
package com.norberex.hd.mvp.presenter

import android.app.Activity
import com.norberex.hd.R
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.CommonService
import com.norberex.hd.bean.Bank
import com.norberex.hd.bean.BankCard
import com.norberex.hd.mvp.view.WithdrawView
import com.lzy.okgo.model.Response
import com.dalvanix.okgogo.OKGoClient

class WithdrawPresenter(v: WithdrawView) {
    private val view: WithdrawView = v

    fun loadBindBankCard() {
        view.loading()
        OKGoClient.create(CommonService::class.java)
                .getBindBankCards()
                .execute(object : JsonCallBack<BasicResult<BankCard>>() {
                    override fun onError(type: Int, throwable: Throwable,
                                         response: Response<BasicResult<BankCard>>?) {
                        view.toastOrSnack(throwable.message)
                        view.completeLoading()
                    }

                    override fun onSuccess(result: BasicResult<BankCard>) {
                        // A success with no data leaves the view's bank as it was but still ends
                        // loading.
                        if (result.data != null) {
                            view.setBindBank(result.data)
                        }
                        view.completeLoading()
                    }
                })
    }

    /**
     * Amount and password are passed as entered, with no local check before the request starts.
     */
    fun withdraw(money: String, password: String) {
        view.loading()
        OKGoClient.create(CommonService::class.java)
                .withdraw(money, password+"PASSWORD_SALT_PLACEHOLDER")
                .execute(object : JsonCallBack<BasicResult<Bank>>() {
                    override fun onError(type: Int, throwable: Throwable,
                                         response: Response<BasicResult<Bank>>?) {
                        view.toastOrSnack(throwable.message)
                        view.completeLoading()
                    }

                    // After a successful reply the hosting screen is finished, which requires the
                    // view's context to be an Activity for the cast to hold.
                    override fun onSuccess(result: BasicResult<Bank>) {
                        view.toastOrSnack(R.string.toast_withdraw_reply_successful, true)
                        view.completeLoading()
                        (view.context as Activity).finish()
                    }
                })
    }
}
