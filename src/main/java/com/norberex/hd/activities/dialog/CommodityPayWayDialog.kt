/*
 * Callers build the dialog, call set with the amount and a callback, then show it with the fixed
 * tag. onViewCreated places the pay way list and the points input as child fragments. Submit reads
 * the checked pay type, whether points are used and their amount as typed, passes them to the
 * callback and dismisses. onStart turns the window into a full-width sheet sliding in from the
 * bottom.
 */
package com.norberex.hd.activities.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norberex.hd.R
import com.norberex.hd.activities.fragment.InputExpenseAmountFragment
import com.norberex.hd.activities.fragment.PayWayChoiceFragment
import kotlinx.android.synthetic.main.dialog_commodity_pay_way.*
import java.math.BigDecimal

/**
 * Full-width bottom sheet for paying a mall order: the pay way (balance, Alipay, WeChat) and the
 * shopping points to use; submit hands them to the callback given to set and closes.
 */
class CommodityPayWayDialog : DialogFragment() {

    /**
     * The three pay ways are added in this order when the dialog is constructed, before any view
     * exists.
     */
    private val mPayWayFragment = PayWayChoiceFragment().apply {
        addItem("余额支付", PayWayChoiceFragment.PayType.Balance, R.mipmap.icon_balance_payment)
        addItem("支付宝支付", PayWayChoiceFragment.PayType.Alipay, R.mipmap.icon_zhifubao_payment)
        addItem("微信支付", PayWayChoiceFragment.PayType.WeChat, R.mipmap.icon_wechat_payment)
    }
    private val mInputExpenseAmountFragment = InputExpenseAmountFragment()
    /**
     * Assigned only by set, so a submit tap before set is called throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onSureClick: (way: PayWayChoiceFragment.PayType, useExpenseAmount: Boolean, expenseAmount: String) -> Unit

    /**
     * amountExceptFreight caps the shopping points that can be used.
     */
    fun set(amountExceptFreight: BigDecimal, onSureClick: (way: PayWayChoiceFragment.PayType, useExpenseAmount: Boolean, expenseAmount: String) -> Unit) {
        mInputExpenseAmountFragment.setAmountExceptFreight(amountExceptFreight)
        this.onSureClick = onSureClick
    }

    fun show(manager: FragmentManager) {
        // Every dialog shown this way uses the same tag.
        show(manager, "CommodityPayWayDialog")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default theme; only the title bar is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_commodity_pay_way, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        childFragmentManager.beginTransaction()
                .add(R.id.mPayWayContainer, mPayWayFragment)
                .add(R.id.mExpenseAmountContainer, mInputExpenseAmountFragment)
                .commit()
        mSubmitButton.setOnClickListener {
            onSureClick(mPayWayFragment.getCheckedPayType(), mInputExpenseAmountFragment.isUseExpenseAmountChecked(),
                    mInputExpenseAmountFragment.getUseExpenseAmount())
            // Dismissed after the callback returns, so the callback runs while the dialog is still
            // attached.
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            val lp = it.attributes
            // The full screen width in pixels. With zero padding and a transparent decor below,
            // the sheet's own layout reaches both edges.
            lp.width = resources.displayMetrics.widthPixels
            lp.gravity = Gravity.BOTTOM
            it.attributes = lp
            it.setWindowAnimations(R.style.DialogAnimationSlideBottom)
            it.decorView.setPadding(0, 0, 0, 0)
            it.decorView.setBackgroundResource(R.color.transparent)
        }
    }
}
