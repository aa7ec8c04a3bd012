/*
 * Handles a withdrawal screen. The amount field is limited by CashierInputFilter and is clamped to
 * User.get().aviableBalance as the user types. On each resume, initBankCard shows either the
 * bound-card panel or the not-bound panel. In the bound case it asks the presenter for the card,
 * which comes back through setBindBank and is kept in bank. The sure button checks that a card
 * exists, that an amount was entered, that it is at least 100 and that it is a multiple of 100. It
 * then asks for the pay password and passes the amount text and password to presenter.withdraw.
 */
package com.norberex.hd.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.activities.dialog.InputPayPasswordDialog
import com.norberex.hd.bean.BankCard
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.presenter.WithdrawPresenter
import com.norberex.hd.mvp.view.WithdrawView
import com.norberex.hd.utils.RequestCodes
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.common.inputfilter.CashierInputFilter
import com.dalvanix.framework.extension.append
import com.dalvanix.framework.extension.compareTo
import com.dalvanix.framework.extension.divideAndRemainder
import kotlinx.android.synthetic.main.activity_withdraw.*
import org.jetbrains.anko.toast
import java.math.BigDecimal

/**
 * 提现界面
 */
class WithdrawActivity : BaseMvpActivity(), WithdrawView {

    /**
     * The presenter is given this activity as its WithdrawView, which is how setBindBank gets
     * called.
     */
    private val presenter = WithdrawPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        StatusBarUtil.setTransparent(this)

        mWithdrawAmountEditText.filters = arrayOf<InputFilter>(CashierInputFilter())
        mWithdrawAmountEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Example: with a balance of 250.50, typing 300 replaces the text with 250.5,
                // because setScale(2) gives 250.50 and stripTrailingZeros drops the final zero.
                val amountStr = mWithdrawAmountEditText.text.toString()
                if ("" != amountStr) {
                    val amount = BigDecimal(amountStr)
                    if (amount > User.get().aviableBalance) {
                        // The watcher is removed around setText so that the replacement text does
                        // not re-enter afterTextChanged.
                        mWithdrawAmountEditText.removeTextChangedListener(this)
                        mWithdrawAmountEditText.setText(User.get().aviableBalance.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .stripTrailingZeros().toPlainString())
                        mWithdrawAmountEditText.addTextChangedListener(this)
                    }
                }
            }
        })

        mViewDetailButton.setOnClickListener {
            val intent = Intent(applicationContext, WalletRecordActivity::class.java)
            startActivity(intent)
        }
        mSureButton.setOnClickListener { onSureClick() }
        // initBankCard replaces this listener when the user has no bound card, because onResume
        // always follows onCreate.
        mNotBindBankContainer.setOnClickListener {
            val intent = Intent(applicationContext, BindBackCardActivity::class.java)
            startActivity(intent)
        }
        // No trailing zeros are stripped here, so a balance of 1234.5 is shown as "1234.50".
        mAmountCanBeWithdrawTextView.text = getString(R.string.amount_can_be_withdraw, User.get().aviableBalance.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
    }

    override fun onResume() {
        super.onResume()
        // Running this on every resume refreshes the panels after the binding or identity screens
        // launched from here return.
        initBankCard()
    }

    private fun initBankCard() {
        val user = User.get()
        if (user.isBindingFlag) {
            mNotBindBankContainer.visibility = View.GONE
            mBankBindContainer.visibility = View.VISIBLE
            presenter.loadBindBankCard()
            mBankBindContainer.setOnClickListener {
                // bank is null until setBindBank delivers the card, so taps made before it loads
                // do nothing.
                if (bank != null) {
                    AlertDialog.Builder(this)
                            .setTitle(R.string.reminder)
                            .setMessage("是否要修改银行卡?")
                            .setPositiveButton(R.string.sure) { dialog, which ->
                                val intent = Intent(applicationContext, BindBackCardActivity::class.java)
                                // The current card is passed as the "data" extra.
                                intent.putExtra("data", bank)
                                startActivityForResult(intent, RequestCodes.ADD_BANK_CARD)
                            }
                            .setNegativeButton(R.string.cancel, null)
                            .show()
                }
            }
        } else {
            mNotBindBankContainer.visibility = View.VISIBLE
            mBankBindContainer.visibility = View.GONE
            mNotBindBankContainer.setOnClickListener {
                if (user.identityFlag == 0) {
                    // When identityFlag is 0, an idVerifyReqFlag of 0 or 2 offers identity
                    // verification. Any other value shows the under-review toast instead.
                    if (user.idVerifyReqFlag == 0 || user.idVerifyReqFlag == 2) {
                        AlertDialog.Builder(this)
                                .setTitle(R.string.reminder)
                                .setMessage("您还没有实名认证，是否去实名认证?")
                                .setPositiveButton(R.string.sure) { _, _ ->
                                    val intent = Intent(applicationContext, NameAuthenticationActivity::class.java)
                                    startActivity(intent)
                                }
                                .setNegativeButton(R.string.cancel, null).show()
                    } else {
                        toast("您的实名认证还在审核中，不能添加银行卡!")
                    }
                } else {
                    val intent = Intent(applicationContext, BindBackCardActivity::class.java)
                    startActivityForResult(intent, RequestCodes.ADD_BANK_CARD)
                }
            }
        }
    }

    /**
     * Only setBindBank assigns this. Both the change-card dialog and onSureClick depend on it
     * being non-null.
     */
    var bank: BankCard? = null
    override fun setBindBank(bank: BankCard) {
        this.bank = bank
        mBankNameTextView.text = bank.bankName
        // Example: the account "6222000011112222" becomes "尾号2222储蓄卡". An account of four
        // characters or fewer is shown whole.
        mBankCardDescTextView.text = if (bank.bankAccount.length > 4) "尾号".append(bank.bankAccount.substring(bank.bankAccount.length - 4, bank.bankAccount.length)).append("储蓄卡") else "尾号".append(bank.bankAccount).append("储蓄卡")
        mPoundageTextView.text = bank.withdrawRateDesc
    }

    private fun onSureClick() {
        if (null == bank) {
            toastOrSnack(R.string.toast_withdraw_not_bind_bank_card, true)
            return
        }

        val str = mWithdrawAmountEditText.text.toString()
        if ("" == str) {
            toastOrSnack(R.string.toast_input_withdraw_amount, true)
            return
        }
        val amount = BigDecimal(str)
        // The comparison with the Int 100 goes through the imported compareTo extension.
        if (amount < 100) {
            toastOrSnack(R.string.toast_withdraw_amount_not_enough)
            return
        }
        // 计算是否为100的倍数
        if (amount.divideAndRemainder(100)[1] > 0) {
            toastOrSnack(R.string.toast_withdraw_amount_100_multiple)
            return
        }
        val dialog = InputPayPasswordDialog(this)
        // The presenter receives the raw text str, not the parsed BigDecimal.
        dialog.setOnSureClickListener { password ->
            presenter.withdraw(str, password)
        }.show()
    }
}
