/*
 * Collects an after-sales reply for one order: startActivity packs the Order and an order type
 * into the intent, and onCreate reads both back before wiring the screen. The logistics inputs are
 * shown only for Type_Wait_For_Receive. The refund reason and the logistics company are each
 * chosen from a list dialog. On submit, the type, the order, the chosen reason and three trimmed
 * text fields go to the presenter in one call. The chosen reason stays empty until the user picks
 * one.
 */
package com.norberex.hd.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.bean.Order
import com.norberex.hd.mvp.presenter.OrderAfterSalesReplyPresenter
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.dialog.LoadDialog
import kotlinx.android.synthetic.main.activity_reply_after_sales.*

class OrderAfterSalesReplyActivity : BaseMvpActivity() {

    private var mLoadDialog: LoadDialog? = null
    private lateinit var order : Order
    // Built with this activity at field initialisation, so it exists before onCreate runs.
    private val presenter: OrderAfterSalesReplyPresenter = OrderAfterSalesReplyPresenter(this)

    // Defaults to Type_Wait_For_Send_Out when the launching intent carries no "orderType" extra.
    private var mOrderType = OrderActivity.Type_Wait_For_Send_Out

    // A dialog row index maps straight into this array, so the row order here is the order the
    // user sees.
    private val mRefundReasons = arrayOf("7天无理由退换货", "质量问题", "发票问题", "少发/漏发", "大小/尺寸与商品描述不一致", "卖家发错货", "商家未按时发货", "包装/商品破损/污渍/有怪味")
    private var mSelectedReason = ""

    private val mLogisticsCompanies = arrayOf("顺丰", "邮政EMS", "邮政包裹", "圆通", "申通", "中通", "韵达", "百世汇通")

    companion object {
        // Any caller must supply both extras through here, because onCreate reads "order" and
        // "orderType" under exactly these keys.
        fun startActivity(ctx: Context, order: Order, type: Int) {
            val i = Intent(ctx.applicationContext, OrderAfterSalesReplyActivity::class.java)
            i.putExtra("order", order)
            i.putExtra("orderType", type)
            ctx.startActivity(i)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reply_after_sales)
        StatusBarUtil.setTransparent(this)

        mLoadDialog = LoadDialog(this)

        // Assigns the lateinit order; the submit listener reads it, so this must run before any
        // click can occur.
        order = intent.getParcelableExtra("order")
        mOrderType = intent.getIntExtra("orderType", OrderActivity.Type_Wait_For_Send_Out)

        // Any type other than Type_Wait_For_Receive hides both logistics inputs, whose trimmed
        // text is then still sent, usually empty.
        if (mOrderType != OrderActivity.Type_Wait_For_Receive){
            mLogisticsCompanyContainer.visibility = View.GONE
            mLogisticsCodeContainer.visibility = View.GONE
        }

        // The tapped index which indexes the same array that was passed to setItems, so the text
        // written into the company field always matches the row shown.
        mLogisticsCompanySpinner.setOnClickListener {
            AlertDialog.Builder(this)
                    .setItems(mLogisticsCompanies) { dialog, which ->
                        mLogisticsCompanyNameEditText.text = mLogisticsCompanies[which]
                    }
                    .show()
        }

        mRefundReasonContainer.setOnClickListener {
            AlertDialog.Builder(this)
                    .setItems(mRefundReasons) { dialog, which ->
                        mSelectedReason = mRefundReasons[which]

                        mRefundReasonTextView.text = mSelectedReason
                    }
                    .show()
        }

        mSubmitButton.setOnClickListener {
            // Text is read at click time, not cached, so the values sent are whatever the fields
            // hold when the user submits.
            presenter.replyAfterSales(mOrderType, order, mSelectedReason, mRefundDescriptionEditText.text.toString().trim(), mLogisticsCompanyNameEditText.text.toString().trim(), mLogisticsCodeNameEditText.text.toString().trim())
        }
    }
}
