/*
 * Builds a panel that slides in from the right edge and lets the user pick a commodity type and a
 * price range. The choice is reported through the constructor callback. The init block wires up
 * the price fields and buttons, then loadType fetches either the top-level types or the sub-types
 * of the given id. buildSubTypes turns that result into radio buttons. On confirm, the code reads
 * the checked button's tag and fills in any empty price bound, then calls back and dismisses.
 */
package com.norberex.hd.activities.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioButton
import com.norberex.hd.R
import com.norberex.hd.api.BasicListResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.MallService
import com.norberex.hd.bean.CommodityType
import com.dalvanix.framework.common.inputfilter.CashierInputFilter
import com.dalvanix.framework.extension.setTextColorRes
import com.dalvanix.framework.extension.toBigDecimal
import com.dalvanix.okgogo.OKGoClient
import java.util.LinkedList
import kotlinx.android.synthetic.main.dialog_commodity_filter.*
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.toast

class CommodityFilterDialog(ctx: Context,id: String, onFilterSelectListener: (CommodityType?, String?, String?) -> Unit) : Dialog(ctx) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_commodity_filter)
        setCancelable(false)
        setCanceledOnTouchOutside(true)
        window!!.let {
            val lp = it.attributes
            lp.gravity = Gravity.END
            it.attributes = lp
            it.setWindowAnimations(R.style.DialogAnimationSlideRight)
            val decorView = it.decorView
            decorView.setPadding(0, 0, 0, 0)
            decorView.setBackgroundResource(R.color.transparent)
            mMinPriceEditText.filters = arrayOf(CashierInputFilter())
            mMaxPriceEditText.filters = arrayOf(CashierInputFilter())
            mClearPriceAreaImageView.setOnClickListener({
                mMinPriceEditText.setText("")
                mMaxPriceEditText.setText("")
            })
            mConfirmFilterButton.setOnClickListener({
                val startPrice=mMinPriceEditText.text.toString()
                val endPrice=mMaxPriceEditText.text.toString()
                // -1 means no button is checked, which yields a null type. Otherwise the type is
                // read from the tag set in buildSubTypes; for the first button this is the
                // catch-all entry with empty fields, not null.
                val selectCommodityType=if (mConditionFilterView.checkedRadioButtonId==-1){
                    null
                }else{
                    mConditionFilterView.findViewById<View>(mConditionFilterView.checkedRadioButtonId).tag as CommodityType
                }
                // An empty bound is filled in so the callback gets both bounds or neither. With
                // only a max, e.g. "" and "80", the range becomes "0.00" to "80". With only a min,
                // e.g. "20" and "", it becomes "20" to Long.MAX_VALUE as text.
                if (startPrice=="" && endPrice==""){
                    onFilterSelectListener(selectCommodityType,null,null)
                }else if (startPrice=="" && endPrice!=""){
                    onFilterSelectListener(selectCommodityType,"0.00",endPrice)
                }else if (startPrice!="" && endPrice==""){
                    onFilterSelectListener(selectCommodityType,startPrice,Long.MAX_VALUE.toString())
                }else{
                    // Equal bounds pass. A range such as 50 to 20 shows a toast and returns before
                    // dismiss, so the panel stays open for correction.
                    val min=startPrice.toBigDecimal()
                    val max=endPrice.toBigDecimal()
                    if (min>max){
                        context.toast("最高价不能低于最低价!")
                        return@setOnClickListener
                    }
                    onFilterSelectListener(selectCommodityType,startPrice,endPrice)
                }
                dismiss()
            })
            // The type buttons appear only after the request succeeds, so confirming before then
            // sends a null type.
            loadType(id)
        }
    }

    /**
     * An empty id requests the top-level types; any other id requests the sub-types under it. Both
     * go to buildSubTypes, and only success is handled.
     */
    private fun loadType(id: String) {
        if (id==""){
            OKGoClient.create(MallService::class.java).getCommodityType().execute(object : JsonCallBack<BasicListResult<CommodityType>>(){
                override fun onSuccess(result: BasicListResult<CommodityType>) {
                    buildSubTypes(result.data)
                }
            })
        }else{
            OKGoClient.create(MallService::class.java).getSubTypes(id).execute(object : JsonCallBack<BasicListResult<CommodityType>>(){
                override fun onSuccess(result: BasicListResult<CommodityType>) {
                    buildSubTypes(result.data)
                }
            })
        }

    }

    private fun buildSubTypes(data: List<CommodityType>) {
        val typeList= LinkedList<CommodityType>()
        // The catch-all entry goes first, so the fetched types start at index 1.
        typeList.add(CommodityType("","全部",""))
        typeList.addAll(data)
        val layoutParams= ViewGroup.LayoutParams(context.dip(70),context.dip(30))
        typeList.forEachIndexed { index, commodityType ->
            if (index>10){
                return
            }
            val button= RadioButton(context)
            // Ids start at 100, so each button has a distinct id that checkedRadioButtonId reports
            // and findViewById resolves on confirm.
            button.id=index+100
            button.text=commodityType.name
            button.backgroundResource=R.drawable.bg_merchant_filter_item
            button.setButtonDrawable(null)
            button.gravity= Gravity.CENTER
            button.setTextColorRes(R.color.merchant_filter_item_text_color)
            button.textSize=13f
            button.tag=commodityType
            button.isChecked=index==0
            mConditionFilterView.addView(button,layoutParams)
        }
    }

    /**
     * setCanceledOnTouchOutside makes the panel cancelable again, so the back key is kept from
     * closing it here.
     */
    override fun onBackPressed() {
    }
}
