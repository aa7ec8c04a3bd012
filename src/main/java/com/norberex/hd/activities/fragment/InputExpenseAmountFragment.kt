/*
 * Lets the user apply part of their shopping-points balance: a checkbox enables the amount field,
 * and a text listener caps the typed value by the order amount excluding freight and by
 * consumeBalance. The host passes that order amount in through setAmountExceptFreight and later
 * reads the checkbox state and the amount as text.
 */
package com.norberex.hd.activities.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norberex.hd.R
import com.norberex.hd.bean.User
import com.dalvanix.framework.common.inputfilter.CashierInputFilter
import com.dalvanix.framework.context.BasicSupportFragment
import com.dalvanix.framework.extension.append
import com.dalvanix.framework.extension.toBigDecimal
import kotlinx.android.synthetic.main.fragment_input_expense_amount.*

import java.math.BigDecimal

class InputExpenseAmountFragment : BasicSupportFragment() {

    /**
     * lateinit, so setAmountExceptFreight must be called before the first keystroke reaches the
     * text listener.
     */
    private lateinit var amountExceptFreight: BigDecimal

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_input_expense_amount, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mUseExpenseAmountCheckBox.setOnCheckedChangeListener { _, checked ->
            mExpenseAmountEditText.isEnabled = checked
        }
        // With no positive balance, the checkbox is disabled and the user cannot enable the field
        // through it.
        if (User.get().consumeBalance <= BigDecimal.ZERO) {
            mUseExpenseAmountCheckBox.isEnabled = false
        }

        // Assigning a new array replaces any filters set in the layout.
        mExpenseAmountEditText.filters = arrayOf(CashierInputFilter())

        mExpenseAmountEditText.hint = "剩余购物积分:".append(User.get().consumeBalance.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
        mExpenseAmountEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                // The listener detaches itself while it rewrites the text; otherwise setText would
                // call onTextChanged again.
                mExpenseAmountEditText.removeTextChangedListener(this)
                if (mExpenseAmountEditText.text.isNotEmpty()) {
                    // Above the amount excluding freight, the smaller of it and the user's balance
                    // is applied; else the balance caps the amount.
                    if (mExpenseAmountEditText.text.toString().toBigDecimal() > amountExceptFreight) {
                        // For example, with amountExceptFreight 80 and balance 50, typing 100
                        // becomes 50. Typing 60 passes this check and is cut to 50 by the next
                        // one.
                        mExpenseAmountEditText.setText(amountExceptFreight.min(User.get().consumeBalance).toPlainString())
                    } else if (mExpenseAmountEditText.text.toString().toBigDecimal() > User.get().consumeBalance) {
                        mExpenseAmountEditText.setText(User.get().consumeBalance.toPlainString())
                    }
                }

                // setText moves the caret to the start, so it is put back at the end.
                mExpenseAmountEditText.setSelection(mExpenseAmountEditText.length())
                mExpenseAmountEditText.addTextChangedListener(this)
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // On return to the screen, a value equal to BigDecimal.ZERO is cleared so that the hint
        // showing the balance appears again.
        if (mExpenseAmountEditText.text.isNotEmpty() && mExpenseAmountEditText.text.toString().toBigDecimal() == BigDecimal.ZERO) {
            mExpenseAmountEditText.setText("")
        }
    }

    fun setAmountExceptFreight(amountExceptFreight: BigDecimal) {
        this.amountExceptFreight = amountExceptFreight
    }

    fun isUseExpenseAmountChecked(): Boolean = mUseExpenseAmountCheckBox.isChecked

    /**
     * Raw text, which may be empty even while the checkbox is checked.
     */
    fun getUseExpenseAmount(): String = mExpenseAmountEditText.text.toString()
}
