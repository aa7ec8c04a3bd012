/*
 * Shows a full-width bottom sheet that offers two payment methods and reports the chosen one as a
 * PayType when submit is pressed. The adapter holds two placeholder items and draws each row from
 * its position alone. checkedIndex tracks the selection and is shared by the item click listener,
 * the row binding and the submit handler.
 */
package com.norberex.hd.activities.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.norberex.hd.R
import com.norberex.hd.activities.fragment.PayWayChoiceFragment
import com.dalvanix.framework.common.adapter.AbsListViewHolder
import com.dalvanix.framework.common.adapter.BasicListAdapter
import com.dalvanix.framework.extension.setTextColorRes
import kotlinx.android.synthetic.main.dialog_group_price_commodity_pay_way.*
import org.jetbrains.anko.imageResource

class CommodityGroupPricePayWayDialog (ctx: Context, onSureClick: (PayWayChoiceFragment.PayType) -> Unit) : Dialog(ctx) {
    //0支付宝 1微信
    private val adapter = object : BasicListAdapter<Any>(R.layout.item_pay_way) {
        // The data value is ignored. Position 0 renders as Alipay and any other position as
        // WeChat, which matches the mapping in the submit handler.
        override fun bindData(holder: AbsListViewHolder, position: Int, data: Any) = holder.run {
            val mPayWayNameTextView=get(R.id.mPayWayNameTextView) as TextView
            val mPayWayIconImageView = get(R.id.mPayWayIconImageView) as ImageView
            when(position){
                0->{
                    mPayWayIconImageView.imageResource=R.mipmap.icon_zhifubao_payment
                    mPayWayNameTextView.text="支付宝支付"
                }
                else->{
                    mPayWayIconImageView.imageResource=R.mipmap.icon_wechat_payment
                    mPayWayNameTextView.text="微信支付"
                }
            }


            val mPayWayCheckBox = get(R.id.mPayWayCheckBox) as ImageView
            // Only the row at checkedIndex gets the accent color and the checked icon; with the
            // initial -1, no row does.
            if (position==checkedIndex){
                mPayWayNameTextView.setTextColorRes(R.color.colorAccent)
                mPayWayCheckBox.imageResource = R.mipmap.icon_checkbox_checked
            }else{
                mPayWayNameTextView.setTextColorRes(R.color.title_text_color)
                mPayWayCheckBox.imageResource = R.mipmap.icon_checkbox_nor
            }
            Unit
        }
    }
    private var checkedIndex=-1
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_group_price_commodity_pay_way)
        window!!.let {
            val lp = it.attributes
            // The width is set to the full screen width so the sheet spans the bottom edge.
            lp.width = context.resources.displayMetrics.widthPixels
            lp.gravity = Gravity.BOTTOM
            it.attributes = lp
            it.setWindowAnimations(R.style.DialogAnimationSlideBottom)
            val decorView = it.decorView
            decorView.setPadding(0, 0, 0, 0)
            decorView.setBackgroundResource(R.color.transparent)
            // Two placeholder items give the list exactly two rows.
            adapter.add(0)
            adapter.add(0)
            mPayWayListView.adapter=adapter
            mPayWayListView.setOnItemClickListener({ parent, view, position, id ->
                checkedIndex=position
                // Redrawing every row moves the highlight off the previously chosen one.
                adapter.notifyDataSetChanged()
            })
            mSubmitButton.setOnClickListener {
                when(checkedIndex){
                    -1 -> return@setOnClickListener
                    0 -> onSureClick(PayWayChoiceFragment.PayType.Alipay)
                    else -> onSureClick(PayWayChoiceFragment.PayType.WeChat)
                }
                dismiss()
            }
        }
    }
}
