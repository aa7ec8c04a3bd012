/*
 * Drives the bind-bank-card screen: it loads the supported banks and submits a new or edited card
 * after local validation. Each network call puts the view into its loading state, and onFinish
 * clears it; errors reach the user through toastOrSnack with the exception message. After a
 * successful add or edit, it marks the stored User as bound, saves it, and finishes the hosting
 * Activity with RESULT_OK and a Bank under the "data" extra. The starting screen receives that as
 * an activity result.
 */
package com.norberex.hd.mvp.presenter

import android.app.Activity
import android.content.Intent

import com.norberex.hd.api.BasicListResult
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.CommonService
import com.norberex.hd.bean.Bank
import com.norberex.hd.bean.BankCard
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.view.BindBankCardView
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.dalvanix.okgogo.OKGoClient

/**
 * The view's context must be an Activity, because the success handlers cast it in order to set the
 * result and finish.
 */
class BindBackPresenter(private val view: BindBankCardView) {

    fun loadSupportBanks() {
        view.loading()
        val service = OKGoClient.create(CommonService::class.java)
        // The fixed cache key with FIRST_CACHE_THEN_REQUEST shows a cached list first and then the
        // network list, so setSupportBank can run twice.
        service.getBanks()
                .cacheKey("SupportBanks")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(object : JsonCallBack<BasicListResult<Bank>>() {
                    // The cached list reaches the view here, before the network reply.
                    override fun onCacheSuccess(response: Response<BasicListResult<Bank>>) {
                        view.setSupportBank(response.body().data)
                    }

                    // An error leaves any list already shown from the cache on screen.
                    override fun onError(type: Int, e: Throwable, response: Response<BasicListResult<Bank>>?) {
                        view.toastOrSnack(e.message)
                    }

                    override fun onSuccess(result: BasicListResult<Bank>) {
                        view.setSupportBank(result.data)
                    }

                    // This runs after both success and error, so the loading state is always
                    // cleared.
                    override fun onFinish() {
                        view.completeLoading()
                    }
                })
    }

    //添加银行卡
    fun bindBankCard(cardNumber: String, confirmCardNumber: String
                     , bankOfDeposit: Bank?, areaOfDeposit: String, mAddressOfDeposit: String, mCardholder: String) {
        // Checks run in order and only the first failure is shown. For example, a 9-digit number
        // with a different confirmation reports only the format message.
        if (cardNumber == "")
            view.toastOrSnack("银行卡号不能不能为空!")
        else if (cardNumber.length < 10)
            view.toastOrSnack("银行卡号格式不对!")
        else if (confirmCardNumber != cardNumber)
            view.toastOrSnack("确认卡号不一致!")
        else if (bankOfDeposit == null)
            view.toastOrSnack("请选择开户银行!")
        else if (areaOfDeposit == "")
            view.toastOrSnack("请选择开户地区!")
        else if (mAddressOfDeposit == "")
            view.toastOrSnack("请输入开户地!")
        else if (mCardholder == "")
            view.toastOrSnack("请输入持卡人姓名!")
        else {
            // Past the null check, bankOfDeposit is smart-cast to non-null, which allows
            // bankOfDeposit.id below.
            view.loading()
            val service = OKGoClient.create(CommonService::class.java)
            // Both name arguments take idcardName from the stored User, so mCardholder only has to
            // be non-empty. The remaining arguments are sent as empty strings.
            service.addBankCard(bankOfDeposit.id, cardNumber, User.get().idcardName, "", areaOfDeposit, User.get().idcardName, mAddressOfDeposit, "", "", "")
                    .execute(object : JsonCallBack<BasicResult<String>>() {
                        override fun onSuccess(result: BasicResult<String>) {
                            val user = User.get()
                            user.bindingFlag = 1 //只要有卡数据就是已绑定状态 默认一个
                            // Saving persists the flag, so later reads of User.get() see the user
                            // as bound.
                            user.save()
                            // The returned data becomes the first field of the Bank, and the
                            // second field is left empty.
                            val intent = Intent().putExtra("data", Bank(result.data, ""))
                            (view.context as Activity).setResult(Activity.RESULT_OK, intent)
                            (view.context as Activity).finish()
                        }

                        override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>?) {
                            view.toastOrSnack(e.message)
                        }

                        override fun onFinish() {
                            view.completeLoading()
                        }
                    })
        }
    }

    //编辑银行卡
    fun updateBankCard(bankCard: BankCard, cardNumber: String, confirmCardNumber: String
                       , bankOfDeposit: Bank?, areaOfDeposit: String, mAddressOfDeposit: String, mCardholder: String) {
        // Same ordered validation as bindBankCard, so only the first failing field is reported.
        if (cardNumber == "")
            view.toastOrSnack("银行卡号不能不能为空!")
        else if (cardNumber.length < 10)
            view.toastOrSnack("银行卡号格式不对!")
        else if (confirmCardNumber != cardNumber)
            view.toastOrSnack("确认卡号不一致!")
        else if (bankOfDeposit == null)
            view.toastOrSnack("请选择开户银行!")
        else if (areaOfDeposit == "")
            view.toastOrSnack("请选择开户地区!")
        else if (mAddressOfDeposit == "")
            view.toastOrSnack("请输入开户地!")
        else if (mCardholder == "")
            view.toastOrSnack("请输入持卡人姓名!")
        else {
            view.loading()
            val service = OKGoClient.create(CommonService::class.java)
            // Same request shape as adding a card, with bankCard.id first to name the card being
            // changed.
            service.modifyBankCard(bankCard.id, bankOfDeposit.id, cardNumber, User.get().idcardName, "", areaOfDeposit, User.get().idcardName, mAddressOfDeposit, "", "", "")
                    .execute(object : JsonCallBack<BasicResult<String>>() {
                        override fun onSuccess(result: BasicResult<String>) {
                            // The success path matches adding a card: mark bound, save, and return
                            // the Bank to the starting screen.
                            val user = User.get()
                            user.bindingFlag = 1
                            user.save()
                            val intent = Intent().putExtra("data", Bank(result.data, ""))
                            (view.context as Activity).setResult(Activity.RESULT_OK, intent)
                            (view.context as Activity).finish()
                        }

                        override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>?) {
                            view.toastOrSnack(e.message)
                        }

                        override fun onFinish() {
                            view.completeLoading()
                        }
                    })
        }
    }
}
