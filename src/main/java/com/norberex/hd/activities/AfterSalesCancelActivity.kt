/*
 * Lets the user withdraw an after-sales request for the Order passed in the "order" extra. The
 * cancel button calls OrderPresenter.cancelAfterReply with the order id. On success the screen
 * closes and the order is posted on EventBus under CancelOrderAfterSaleReply, so listeners can
 * update that order.
 */
package com.norberex.hd.activities

import android.os.Bundle
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.bean.Order
import com.norberex.hd.common.EventKeys
import com.norberex.hd.mvp.presenter.OrderPresenter
import com.dalvanix.framework.common.StatusBarUtil
import kotlinx.android.synthetic.main.activity_cancel_after_sale.*
import org.simple.eventbus.EventBus

class AfterSalesCancelActivity : BaseMvpActivity() {
    val presenter = OrderPresenter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_after_sale)
        StatusBarUtil.setTransparent(this)
        val order = intent.getParcelableExtra<Order>("order")
        mCancelButton.setOnClickListener {
            // This lambda runs only when the presenter reports success; on failure the screen
            // stays open.
            presenter.cancelAfterReply(this, order.orderId) {
                finish()
                EventBus.getDefault().post(order, EventKeys.CancelOrderAfterSaleReply)
            }
        }
        mComplaintButton.setOnClickListener {

        }
    }
}
