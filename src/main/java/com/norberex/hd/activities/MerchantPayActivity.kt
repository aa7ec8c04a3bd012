/*
 * Lets the user pay a merchant from a chosen payment method, with the work split between this
 * screen and MerchantPayPresenter. The merchant code from the launching intent goes to the
 * presenter first. Submit passes the typed amount and the fragment's checked pay type to the
 * presenter. For balance or points payments, the presenter calls back to ask for a password, which
 * this screen collects before calling the presenter's matching pay method.
 */
package com.norberex.hd.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.EditText
import android.widget.TextView
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.activities.dialog.InputPayPasswordDialog
import com.norberex.hd.activities.fragment.PayWayChoiceFragment
import com.norberex.hd.common.EventKeys
import com.norberex.hd.mvp.presenter.MerchantPayPresenter
import com.norberex.hd.mvp.view.MerchantPayView
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.common.inputfilter.CashierInputFilter
import org.simple.eventbus.EventBus

class MerchantPayActivity : BaseMvpActivity(), MerchantPayView {

    companion object {
        /**
         * The "MerchantCode" key must match the one onCreate reads.
         */
        fun startActivity(ctx: Context, mchName: String, mchCode: String) {
            val intent = Intent(ctx.applicationContext, MerchantPayActivity::class.java)
            intent.putExtra("MerchantCode", mchCode)
            intent.putExtra("MerchantName", mchName)
            ctx.startActivity(intent)
        }
    }

    private lateinit var code: String
    private lateinit var mPayWayFragment: PayWayChoiceFragment
    @JvmField
    val presenter = MerchantPayPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_pay)
        StatusBarUtil.setTransparent(this)
        code = intent.getStringExtra("MerchantCode")
        // The presenter receives the merchant code before the submit listener exists, so every pay
        // call has it.
        presenter.setMchCode(code)
        // The fragment comes from the inflated layout, so this lookup only works after
        // setContentView.
        mPayWayFragment = supportFragmentManager.findFragmentById(R.id.mPayWayFragment) as PayWayChoiceFragment
        mPayWayFragment.addItem("余额支付", PayWayChoiceFragment.PayType.Balance, R.mipmap.icon_balance_payment)
        mPayWayFragment.addItem("积分支付", PayWayChoiceFragment.PayType.Integral, R.mipmap.icon_balance_payment)
        mPayWayFragment.addItem("支付宝支付", PayWayChoiceFragment.PayType.Alipay, R.mipmap.icon_zhifubao_payment)
        mPayWayFragment.addItem("微信支付", PayWayChoiceFragment.PayType.WeChat, R.mipmap.icon_wechat_payment)

        findViewById<EditText>(R.id.mAmountEditText).filters = arrayOf(CashierInputFilter())
        findViewById<TextView>(R.id.mSubmitButton).setOnClickListener {
            // The amount is read as raw text at click time and goes unparsed to the presenter.
            presenter.pay(findViewById<EditText>(R.id.mAmountEditText).text.toString(), mPayWayFragment.getCheckedPayType())
        }
    }

    override fun notifyBalancePayInputPassword(amount: String) {
        InputPayPasswordDialog(this@MerchantPayActivity).setOnSureClickListener { password ->
            Handler().postDelayed({
                presenter.payByBalance(amount, password)
            }, 300)
        }.show()
    }

    override fun notifyIntegralPayInputPassword(amount: String) {
        InputPayPasswordDialog(this@MerchantPayActivity).setOnSureClickListener { password ->
            Handler().postDelayed({
                presenter.payByIntegral(amount, password)
            }, 300)
        }.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
        // This event is posted on every destroy, whether or not a payment happened, with an
        // empty-string payload.
        EventBus.getDefault().post("", EventKeys.UpdateUserInfo)
    }
}
