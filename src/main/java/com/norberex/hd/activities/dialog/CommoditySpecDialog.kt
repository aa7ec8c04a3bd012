/*
 * Shows a sheet pinned to the bottom of the screen, where the buyer picks one value from each spec
 * group of a commodity, sees the price for that combination and confirms a quantity. setSpecs
 * fills a list adapter; each row builds one radio button per spec value. Checking a button records
 * it in spec, keyed by its group, and once every group has a value updateSpecPrice asks
 * MallService for the matching SpecedCommodity. The confirm button hands that result, the chosen
 * number and mType to the registered listener, but only after checking that every group is chosen
 * and that stock is above zero. init() resets the selection so one instance can be shown again.
 */
package com.norberex.hd.activities.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norberex.hd.R
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.MallService
import com.norberex.hd.bean.Commodity
import com.norberex.hd.bean.Commodity.GoodsSpec
import com.norberex.hd.bean.Commodity.GoodsSpecWrapper
import com.norberex.hd.bean.SpecedCommodity
import com.lzy.okgo.model.Response
import com.dalvanix.framework.common.adapter.BasicAdapter
import com.dalvanix.framework.dialog.LoadDialog
import com.dalvanix.framework.extension.append
import com.dalvanix.framework.extension.toBigDecimalHalfUp
import com.dalvanix.framework.widget.FlowRadioGroup
import com.dalvanix.okgogo.OKGoClient

import kotlinx.android.synthetic.main.dialog_commodity_spec.*
import org.jetbrains.anko.toast

/**
 * mType is not read inside the dialog; it is only handed back through OnSureClickListener, so a
 * caller can use it to tell apart why the dialog was opened.
 */
class CommoditySpecDialog(ctx: Context, loadDialog: LoadDialog, private var mType: Int, data: Commodity) :
        Dialog(ctx) {

    interface OnSureClickListener {
        /**
         * needSpec is true when the commodity has at least one spec group. commodity is the priced
         * combination and is never null here, because onSureClick returns before the callback
         * otherwise.
         */
        fun onSureClick(dialog: CommoditySpecDialog, buyNumber: Int, needSpec: Boolean, commodity: SpecedCommodity?, type: Int)
    }

    private val commodity = data
    private var mOnSureClickListener: OnSureClickListener? = null
    /**
     * Maps each spec group to the value checked in it, so its size reaches the group count only
     * once every group has a choice. Checking another value in the same group replaces that
     * group's entry. Insertion order fixes the order of ids sent to the price query.
     */
    private var spec = linkedMapOf<GoodsSpecWrapper, GoodsSpec>()
    /**
     * Set by the price query. It is null until a full combination has been priced, and again after
     * a failed or empty response or after init().
     */
    private var specedCommodity: SpecedCommodity? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_commodity_spec)
        val dialogWindow = window!!
        val lp = dialogWindow.attributes
        val d = context.resources.displayMetrics
        // Full screen width, bottom gravity and zero decor padding make the dialog sit flush along
        // the bottom edge.
        lp.width = d.widthPixels
        lp.gravity = Gravity.BOTTOM
        dialogWindow.attributes = lp
        dialogWindow.setWindowAnimations(R.style.DialogAnimationSlideBottom)
        val decorView = dialogWindow.decorView
        decorView.setPadding(0, 0, 0, 0)
        decorView.setBackgroundResource(R.color.transparent)

        mCancelContainer.setOnClickListener {
            dismiss()
        }

        Glide.with(ctx).load(data.coverImage).placeholder(R.mipmap.bg_place_holder_square).into(mCommodityLogoImageView)
        mCommoditySaleNumberTextView.setText("销量：")
        mCommoditySaleNumberTextView.append(data.salenum.toString())
        mCommodityPriceTextView.setText("￥")
        mCommodityPriceTextView.append(data.amount.toBigDecimalHalfUp().toPlainString())
        mSureButton.setOnClickListener {
            onSureClick()
        }
    }

    /**
     * Clears the last priced result and the selection, then rebinds the rows so their radio
     * buttons are rebuilt unchecked. Call it before showing the dialog again for another purchase.
     */
    fun init() {
        specedCommodity = null
        spec.clear()
        adapter.notifyDataSetChanged()
    }

    fun setType(type: Int) {
        mType = type
    }

    fun setSpecs(data: List<GoodsSpecWrapper>) {
        if (mListView.adapter == null) {
            mListView.adapter = adapter
        }
        // Spec groups are loaded only once; later calls keep the first list and only clear the
        // selection, and the rebind clears the checked buttons with it.
        if (adapter.isEmpty) {
            // With no spec groups the commodity has a single price, so it is queried at once:
            // spec.size and adapter.count are both zero, which passes the check in
            // updateSpecPrice.
            if (data.isEmpty()) {
                updateSpecPrice()
                return
            }
            adapter.addAll(data)
        }
        spec.clear()
        adapter.notifyDataSetChanged()
    }

    private fun onSureClick() {
        // Example: with three groups and two chosen, spec.size is 2 against a count of 3, so the
        // buyer is asked to pick specs. With no groups this check is skipped.
        if (adapter.count > 0 && spec.size != adapter.count) {
            context.toast("请选择规格!")
        } else if (specedCommodity == null) {
            context.toast("该商品暂时无货，不能购买!")
        } else if (specedCommodity!!.inventory <= 0) {
            context.toast("该商品暂时无货，不能购买!")
        } else {
            mOnSureClickListener?.onSureClick(
                    this,
                    mNumberView.number,
                    adapter.count > 0,
                    specedCommodity,
                    mType
            )
            dismiss()
        }
    }

    fun setOnSureClickListener(mOnSureClickListener: OnSureClickListener) {
        this.mOnSureClickListener = mOnSureClickListener
    }

    /**
     * Only checks are handled and unchecking never removes an entry, so a group stays counted once
     * any of its values has been picked. The tags set in setUpSpecs carry the group and the value.
     */
    private val mOnSpecItemCheckedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if (isChecked) {
            val specWrapper = buttonView.getTag(R.id.SpecWrapper) as GoodsSpecWrapper
            val spec = buttonView.getTag(R.id.Spec) as GoodsSpec
            this@CommoditySpecDialog.spec[specWrapper] = spec
            updateSpecPrice()
        }
    }

    // 每组规格都已选择时才查询该规格的价格
    private fun updateSpecPrice() {
        if (spec.size == adapter.count) {
            // Builds a comma-separated id list: for values with ids 4 and 9 the loop yields "4,9,"
            // and the trailing comma is dropped to give "4,9".
            val specs = StringBuilder("")
            spec.values.forEach {
                specs.append(it.id).append(",")
            }
            if (specs.length > 0) {
                specs.deleteCharAt(specs.length - 1)
            }
            OKGoClient.create(MallService::class.java)
                    .getCommodityPriceBySpec(commodity.id, specs.toString())
                    .execute(object : JsonCallBack<BasicResult<SpecedCommodity>>() {

                        // Any failure drops the earlier result, so confirm refuses to proceed, and
                        // the quantity goes back to 1.
                        override fun onError(type: Int, e: Throwable, response: Response<BasicResult<SpecedCommodity>>) {
                            context.toast(e.message.toString())
                            mNumberView.setNumber(1)
                            specedCommodity = null
                        }

                        // A null data field is treated as no stock for this combination. The price
                        // and sales shown then keep their previous values.
                        override fun onSuccess(response: Response<BasicResult<SpecedCommodity>>, result: BasicResult<SpecedCommodity>) {
                            specedCommodity = result.data
                            if (specedCommodity == null) {
                                context.toast("该规格的商品暂时无货!")
                                mNumberView.setNumber(1)
                            } else {
                                mCommodityPriceTextView.text = "￥".append(specedCommodity!!.amount)
                                mCommoditySaleNumberTextView.text = "销量：".append(specedCommodity!!.salenum).append("件")
                                mNumberView.setNumber(1)
                            }
                        }

                        override fun onFinish() {
                        }
                    })
        }
    }

    /**
     * This is declared after the init block, so it is still unassigned while the constructor's
     * init runs, and that block must not touch it. Each row shows one spec group.
     */
    private val adapter = object : BasicAdapter<GoodsSpecWrapper>() {

        override fun buildView(position: Int, convertView: View?, parent: ViewGroup?, data: GoodsSpecWrapper): View {
            var contentView = convertView
            if (contentView == null)
                contentView = inflater(parent, R.layout.item_mall_spec_container)
            val mSpecTitleTextView = getViewFromViewHolder<TextView>(contentView!!, R.id.mSpecTitleTextView)
            mSpecTitleTextView.text = data.typeName
            val mFlowRadioGroup = getViewFromViewHolder<FlowRadioGroup>(contentView, R.id.mFlowRadioGroup)
            // The group's buttons are rebuilt on every bind, reused rows included, so any
            // notifyDataSetChanged discards the checked state. That is why each reset pairs
            // spec.clear() with a rebind.
            setUpSpecs(
                    mFlowRadioGroup, data.typeValue, data
            )
            return contentView
        }
    }

    private fun setUpSpecs(flow: FlowRadioGroup, list: List<GoodsSpec>, data: GoodsSpecWrapper) {
        flow.removeAllViews()
        list.forEach {
            val rb = layoutInflater.inflate(R.layout.item_mall_spec, null) as RadioButton
            rb.text = it.specVal
            rb.setTag(R.id.SpecWrapper, data)
            rb.setTag(R.id.Spec, it)
            rb.setOnCheckedChangeListener(mOnSpecItemCheckedListener)
            // lineCount is only known after layout, so this runs once after the first pass and
            // then removes itself. Labels that wrap align to the start; single-line labels are
            // centred.
            rb.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    rb.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    if (rb.lineCount > 1) {
                        rb.gravity = Gravity.START
                    } else {
                        rb.gravity = Gravity.CENTER
                    }
                }
            })
            flow.addView(rb)
        }
    }
}
