/*
 * Shows a full-width bottom sheet that lists the payment combinations of a commodity and hands the
 * chosen CommodityPriceGroup to the callback on submit. The adapter is filled with priceGroup in
 * its given order and renders each entry from its type code, showing two of its amounts.
 * checkedIndex tracks the single selection and is shared by the click listener, the row binding
 * and the submit handler.
 */
package com.norberex.hd.activities.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.norberex.hd.R
import com.norberex.hd.bean.CommodityPriceGroup
import com.dalvanix.framework.common.adapter.AbsListViewHolder
import com.dalvanix.framework.common.adapter.BasicListAdapter
import com.dalvanix.framework.extension.setTextColorRes
import java.math.BigDecimal
import kotlinx.android.synthetic.main.dialog_commodity_price_select.*
import org.jetbrains.anko.imageResource

class CommodityPriceSelectDialog(ctx:Context,priceGroup:List<CommodityPriceGroup>,onSureClick:(CommodityPriceGroup)->Unit): Dialog(ctx) {

    private val adapter=object : BasicListAdapter<CommodityPriceGroup>(R.layout.item_commodity_price) {
        override fun bindData(holder: AbsListViewHolder, position: Int, data: CommodityPriceGroup) = holder.run {
            val mPriceDescTextView = get(R.id.mPriceDescTextView) as TextView
            // Type codes 0 to 5 each pick two of the four amount fields in a fixed order. Both
            // amounts are rounded half-up to two places and printed in plain notation; e.g. type 0
            // with cashAmount 12.345 and balanceAmount 3 fills in 12.35 and 3.00.
            when(data.type){
                0->{
                    mPriceDescTextView.text=String.format("%s现金+%s余额",data.cashAmount.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString(),data.balanceAmount.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString())
                }
                1->{
                    mPriceDescTextView.text=String.format("%s现金+%s待生效积分",data.cashAmount.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString(),data.expectAmount.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString())
                }
                2->{
                    mPriceDescTextView.text=String.format("%s现金+%s购物积分",data.cashAmount.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString(),data.consumeAmount.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString())
                }
                3->{
                    mPriceDescTextView.text=String.format("%s余额+%s待生效积分",data.balanceAmount.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString(),data.expectAmount.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString())
                }
                4->{
                    mPriceDescTextView.text=String.format("%s余额+%s购物积分",data.balanceAmount.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString(),data.consumeAmount.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString())
                }
                5->{
                    mPriceDescTextView.text=String.format("%s待生效积分+%s购物积分",data.expectAmount.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString(),data.consumeAmount.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString())
                }
            }
            val mCheckBox = get(R.id.mCheckBox) as ImageView
            // Only the row at checkedIndex gets the accent color and the checked icon; -1 means no
            // row does.
            if (position==checkedIndex){
                mPriceDescTextView.setTextColorRes(R.color.colorAccent)
                mCheckBox.imageResource = R.mipmap.icon_checkbox_checked
            }else{
                mPriceDescTextView.setTextColorRes(R.color.title_text_color)
                mCheckBox.imageResource = R.mipmap.icon_checkbox_nor
            }
            Unit

        }
    }
    private var checkedIndex=-1

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_commodity_price_select)
        window!!.let {
            val lp = it.attributes
            lp.width = context.resources.displayMetrics.widthPixels
            lp.gravity = Gravity.BOTTOM
            it.attributes = lp
            it.setWindowAnimations(R.style.DialogAnimationSlideBottom)
            val decorView = it.decorView
            decorView.setPadding(0, 0, 0, 0)
            decorView.setBackgroundResource(R.color.transparent)
            // Adapter positions follow priceGroup order, so a clicked position maps straight back
            // to the matching group.
            adapter.addAll(priceGroup)
            mPriceGroupListView.adapter=adapter
            // Selecting a row records its position and redraws all rows so that only the new one
            // shows as checked.
            mPriceGroupListView.setOnItemClickListener({ parent, view, position, id ->
                checkedIndex=position
                adapter.notifyDataSetChanged()
            })
            mSubmitButton.setOnClickListener({
                // Without a selection the press is ignored and the sheet stays open. Otherwise the
                // item at checkedIndex is passed on before the sheet is dismissed.
                if (checkedIndex!=-1){
                    onSureClick(adapter.getItem(checkedIndex))
                    dismiss()
                }
            })
        }
    }
}
