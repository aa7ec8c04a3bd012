/*
 * Shows one shop's group in a shopping cart: a shop checkbox above a list of commodity rows, each
 * with a check icon, picture, name, spec, price, quantity control and delete button. setData keeps
 * the given ShoppingCar and loads its commodities into the adapter. Row actions change those same
 * commodity objects in place, then resync the shop box and call the registered listeners. Ticking
 * the shop box pushes its state down to every commodity and redraws the rows.
 */
package com.norberex.hd.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norberex.hd.R
import com.norberex.hd.activities.fragment.ShoppingCarFragment
import com.norberex.hd.bean.CommodityInShoppingCar
import com.norberex.hd.bean.ShoppingCar
import com.dalvanix.framework.common.adapter.AbsListViewHolder
import com.dalvanix.framework.common.adapter.BasicListAdapter
import com.dalvanix.framework.extension.toBigDecimalHalfUp
import com.dalvanix.framework.widget.linearlistview.LinearListView

class ShoppingCarView : FrameLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private lateinit var mShopTextView: CheckBox
    private lateinit var mRecyclerView: LinearListView

    /**
     * This is called from the constructor bodies, which run after every property initializer, so
     * adapter and onMerchantCheckListener already exist here.
     */
    private fun init() {
        // With attachToRoot true, the layout's children become children of this FrameLayout, which
        // is why findViewById on this finds them.
        LayoutInflater.from(context).inflate(R.layout.item_shopping_car_shop, this, true)
        mShopTextView = this.findViewById(R.id.mShopTextView)
        mShopTextView.setOnCheckedChangeListener(onMerchantCheckListener)
        mRecyclerView = this.findViewById(R.id.mRecyclerView)
        mRecyclerView.setAdapter(adapter)
    }

    private var data : ShoppingCar? = null
    private var onDeleteButtonClickListener : OnCommodityDeleteListener? = null
    private var onCheckedChangedListener: ShoppingCarFragment.OnCheckedChangedListener? = null
    private var onNumberChangedListener : OnNumberChangedListener? = null
    private var onOneItemChangedListener : OnCheckChangedListener? = null

    /**
     * Listeners are set again on every bind, so each one captures the commodity of the row as it
     * is currently bound.
     */
    private val adapter = object : BasicListAdapter<CommodityInShoppingCar>(R.layout.item_shopping_car_commodity) {
        override fun bindData(holder: AbsListViewHolder, position: Int, data: CommodityInShoppingCar) {
            val mCheckboxImageView = holder.get(R.id.mCheckboxImageView) as ImageView
            mCheckboxImageView.setImageResource(if (data.isChecked) { R.mipmap.icon_checkbox_checked } else { R.mipmap.icon_checkbox_nor })
            mCheckboxImageView.setOnClickListener {
                // The model flag is flipped and the icon is swapped in place without a full
                // notify, and only then is the shop box resynced.
                data.isChecked = !data.isChecked
                mCheckboxImageView.setImageResource(if (data.isChecked) { R.mipmap.icon_checkbox_checked } else { R.mipmap.icon_checkbox_nor })
                checkAllChecked()
                onCheckedChangedListener?.onCheckedChanged()
                // The cart reference is non-null here because rows are only added by initData,
                // which runs only once data has been set.
                onOneItemChangedListener?.onCheckChanged(this@ShoppingCarView, this@ShoppingCarView.data!!, data)
            }
            val mCommodityLogoImageView = holder.get(R.id.mCommodityLogoImageView) as ImageView
            Glide.with(context).load(data.commodityLogo).placeholder(R.mipmap.bg_place_holder_square).into(mCommodityLogoImageView)
            val mCommodityNameTextView = holder.get(R.id.mCommodityNameTextView) as TextView
            mCommodityNameTextView.text = data.commodityName
            val mCommoditySpecTextView = holder.get(R.id.mCommoditySpecTextView) as TextView
            mCommoditySpecTextView.text = data.goodsSpec
            val mCommodityPriceTextView = holder.get(R.id.mCommodityPriceTextView) as TextView
            mCommodityPriceTextView.text = "￥"
            // A null price, or a null result from the rounding, is shown as "0.00".
            mCommodityPriceTextView.append(data.price?.toBigDecimalHalfUp(2)?.toPlainString() ?: "0.00")
            val mNumberView = holder.get(R.id.mNumberView) as MallNumberView
            mNumberView.number = data.buyNumber
            mNumberView.setOnNumberChangedListener(object : MallNumberView.OnNumberChangedListener{
                override fun onNumberChanged(numberView: MallNumberView, number: Int) {
                    // The new count is written into the model before the listener runs, so the
                    // listener sees the updated buyNumber.
                    data.buyNumber = number
                    onNumberChangedListener?.onNumberChanged(this@ShoppingCarView, this@ShoppingCarView.data!!, data)
                }
            })
            val mDeleteButton = holder.get(R.id.mDeleteButton)
            mDeleteButton.setOnClickListener {
                // The commodity is removed from both the car's list and the adapter's items, so
                // the model and the displayed rows stay in step, and the listener gets the removed
                // commodity.
                this@ShoppingCarView.data!!.commodities.remove(data)
                remove(data)
                notifyDataSetChanged()
                onDeleteButtonClickListener?.onDelete(this@ShoppingCarView, this@ShoppingCarView.data!!, data)
            }
        }
    }

    /**
     * The shop box is ticked only when every commodity is checked. For example, [checked,
     * unchecked, checked] steps allChecked through true, false, false and ends false. An empty
     * list leaves it true.
     */
    private fun checkAllChecked() {
        // Detached so that updating the shop box doesn't re-check every item
        mShopTextView.setOnCheckedChangeListener(null)
        if (data == null) {
            mShopTextView.isChecked = false
        } else {
            var allChecked = true
            for (commodity in data!!.commodities) {
                if (commodity.isChecked && allChecked) {
                    allChecked = true
                } else {
                    allChecked = false
                }
            }
            mShopTextView.isChecked = allChecked
            mShopTextView.setOnCheckedChangeListener(onMerchantCheckListener)
        }
    }

    /**
     * This is true when no car has been set or the car has no commodities left, for example after
     * the last one is deleted.
     */
    val isEmpty get() = data == null || data!!.commodities.isEmpty()

    /**
     * When the user ticks the shop box, the car and all of its commodities take that state, and
     * notifyDataSetChanged redraws every row icon. Nothing happens before setData.
     */
    private val onMerchantCheckListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (data != null) {
                data!!.isChecked = isChecked
                data!!.commodities.forEach { it.isChecked = isChecked }
                adapter.notifyDataSetChanged()
                onCheckedChangedListener?.onCheckedChanged()
            }
        }
    }

    /**
     * The shop box is synced while its listener is detached, then the adapter contents are
     * replaced with the car's commodities.
     */
    private fun initData() {
        if (data != null) {
            checkAllChecked()
            mShopTextView.text = data!!.mchName
            adapter.clear()
            adapter.addAll(data!!.commodities)
        }
    }

    /**
     * The car is stored by reference, so the flag, count and removal changes made by this view
     * show up in the caller's object.
     */
    fun setData(car: ShoppingCar) {
        this.data = car
        initData()
    }

    fun getData(): ShoppingCar? {
        return data
    }

    fun setOnCommodityDeleteListener(listener: OnCommodityDeleteListener) {
        this.onDeleteButtonClickListener = listener
    }

    fun setOnCheckedChangedListener(listener: ShoppingCarFragment.OnCheckedChangedListener) {
        this.onCheckedChangedListener = listener
    }

    fun setOnNumberChangedListener(listener: OnNumberChangedListener) {
        this.onNumberChangedListener = listener
    }

    fun setOnOneItemChangedListener(listener: OnCheckChangedListener) {
        this.onOneItemChangedListener = listener
    }

    /**
     * Each callback receives this view, its car and the commodity involved, and it is called only
     * after the model has already been changed.
     */
    interface OnCommodityDeleteListener {
        fun onDelete(view: ShoppingCarView, data: ShoppingCar, commodity: CommodityInShoppingCar)
    }

    interface OnNumberChangedListener {
        fun onNumberChanged(view: ShoppingCarView, data: ShoppingCar, commodity: CommodityInShoppingCar)
    }

    interface OnCheckChangedListener {
        fun onCheckChanged(view: ShoppingCarView, data: ShoppingCar, commodity: CommodityInShoppingCar)
    }
}
