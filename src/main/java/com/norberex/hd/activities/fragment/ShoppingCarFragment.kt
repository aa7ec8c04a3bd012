/*
 * Shows a shopping cart as a list of ShoppingCar groups, each drawn by a ShoppingCarView, with a
 * grid of commodities from loadGeussYourLove added as the list footer. Check, quantity and delete
 * events from each ShoppingCarView come back through the listener objects below, which forward the
 * change to ShoppingCarPresenter and recompute the displayed total from the checked commodities.
 * The cart reloads on every onResume, but only when User.get() is not null; the footer grid loads
 * once in onActivityCreated. The adapter's list of ShoppingCar is the shared state that deletion,
 * totals and checkout all walk, and checkEmpty must run after it changes so the empty placeholder
 * and bottom bar match it.
 */
package com.norberex.hd.activities.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norberex.hd.R
import com.norberex.hd.activities.MallCommodityDetailActivity
import com.norberex.hd.activities.MallConfirmOrderActivity
import com.norberex.hd.activities.MallShoppingCarActivity
import com.norberex.hd.bean.Commodity
import com.norberex.hd.bean.CommodityInShoppingCar
import com.norberex.hd.bean.ShoppingCar
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.presenter.ShoppingCarPresenter
import com.norberex.hd.widgets.ShoppingCarView
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.common.adapter.AbsListViewHolder
import com.dalvanix.framework.common.adapter.BasicListAdapter
import com.dalvanix.framework.extension.add
import com.dalvanix.framework.extension.append
import com.dalvanix.framework.extension.multiply
import com.dalvanix.framework.extension.setPaddingTop
import com.dalvanix.framework.extension.toBigDecimal
import org.jetbrains.anko.dip
import java.math.BigDecimal
import java.util.LinkedList

class ShoppingCarFragment : BaseMvpFragment() {
    val mShoppingCarPresenter = ShoppingCarPresenter()

    /**
     * Row views are recycled, so every bind sets the data and all four listeners again. The first
     * row gets no top padding and later rows get 10dp, which spaces the groups apart.
     */
    private val mShoppingCarAdapter = object : BasicListAdapter<ShoppingCar>(R.layout.item_shopping_car) {
        override fun bindData(holder: AbsListViewHolder, position: Int, data: ShoppingCar) {
            (holder.get(R.id.mShoppingCarView) as ShoppingCarView).apply {
                setData(data)
                setOnCommodityDeleteListener(onOneDeleteClickListener)
                setOnCheckedChangedListener(onCheckedChangeListener)
                setOnNumberChangedListener(onNumberChangedListener)
                setOnOneItemChangedListener(onOneItemCheckedChangeListener)
            }
            holder.get(R.id.mContentView).apply {
                if (position == 0) {
                    setPaddingTop(0)
                } else {
                    setPaddingTop(activity.dip(10))
                }
            }
        }
    }

    private val onOneDeleteClickListener = object : ShoppingCarView.OnCommodityDeleteListener {
        override fun onDelete(view: ShoppingCarView, data: ShoppingCar, commodity: CommodityInShoppingCar) {
            // Asks for confirmation first. On confirm, the presenter deletes the single commodity,
            // and the whole group is dropped from the adapter only when its view reports isEmpty.
            // The total is recomputed either way.
            AlertDialog.Builder(activity)
                .setTitle(R.string.reminder)
                .setMessage("确定要从购物车中删除吗?")
                .setPositiveButton(R.string.sure) { _, _ ->
                    mShoppingCarPresenter.deleteShoppingCar(commodity)
                    if (view.isEmpty) remove(data)
                    calTotalAmount()
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    /**
     * Fires for checkbox changes, and only updates the total. It does not save anything.
     */
    private val onCheckedChangeListener = object : OnCheckedChangedListener {
        override fun onCheckedChanged() {
            calTotalAmount()
        }
    }

    /**
     * Saves only the one commodity whose check state changed, wrapped in a one-element list
     * because saveCommodities takes a list.
     */
    private val onOneItemCheckedChangeListener = object : ShoppingCarView.OnCheckChangedListener {
        override fun onCheckChanged(view: ShoppingCarView, data: ShoppingCar, commodity: CommodityInShoppingCar) {
            mShoppingCarPresenter.saveCommodities(LinkedList<CommodityInShoppingCar>().apply { add(commodity) })
        }
    }

    private val onNumberChangedListener = object : ShoppingCarView.OnNumberChangedListener {
        // The total is recomputed locally before the new quantity is sent to the presenter, so the
        // display does not wait for that call.
        override fun onNumberChanged(view: ShoppingCarView, data: ShoppingCar, commodity: CommodityInShoppingCar) {
            calTotalAmount()
            mShoppingCarPresenter.modifyShoppingCarNumber(commodity)
        }
    }

    private val mGuessYourLoveAdapter = object : BasicListAdapter<Commodity>(R.layout.item_commodity) {
        override fun bindData(holder: AbsListViewHolder, position: Int, data: Commodity) {
            val mCommodityLogoImageView = holder.get(R.id.mCommodityLogoImageView) as ImageView
            Glide.with(this@ShoppingCarFragment)
                .load(data.coverImage)
                .placeholder(R.mipmap.bg_place_holder_square)
                .into(mCommodityLogoImageView)

            val mCommodityTagTextView = holder.get(R.id.mCommodityTagTextView) as TextView
            // TextUtils.isEmpty treats null and "" alike. The text is also cleared when hidden so
            // a recycled cell keeps no old tag.
            if (TextUtils.isEmpty(data.imageTag)) {
                mCommodityTagTextView.visibility = View.GONE
                mCommodityTagTextView.text = ""
            } else {
                mCommodityTagTextView.visibility = View.VISIBLE
                mCommodityTagTextView.text = data.imageTag
            }

            val mCommodityIsHotSaleTextView = holder.get(R.id.mCommodityIsHotSaleTextView) as TextView
            if (TextUtils.isEmpty(data.actTag)) {
                mCommodityIsHotSaleTextView.visibility = View.GONE
                mCommodityIsHotSaleTextView.text = ""
            } else {
                mCommodityIsHotSaleTextView.visibility = View.VISIBLE
                mCommodityIsHotSaleTextView.text = data.actTag
            }

            holder.text(R.id.mCommodityNameTextView, data.name)
            holder.text(R.id.mCommodityPriceTextView, "￥${data.amount}")
            holder.text(R.id.mCommodityVolumeSalesTextView, "${data.salenum}人已购买")

            holder.get(R.id.mRootView).setOnClickListener {
                MallCommodityDetailActivity.startActivity(activity, data)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shopping_car, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        StatusBarUtil.fitView(view.findViewById<FrameLayout>(R.id.mNavigationBar))

        // The back button is shown and wired to finish the host only when the host is
        // MallShoppingCarActivity. Under any other activity it stays hidden.
        if (activity is MallShoppingCarActivity) {
            view.findViewById<ImageView>(R.id.mBackButton).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.mBackButton).setOnClickListener {
                activity.finish()
            }
        } else {
            view.findViewById<ImageView>(R.id.mBackButton).visibility = View.GONE
        }

        // The footer starts hidden and becomes visible only if the recommendation load returns at
        // least one commodity.
        val footerView = (View.inflate(context, R.layout.footer_shopping_car, null) as ViewGroup)
        footerView.visibility = View.GONE
        footerView.findViewById<GridView>(R.id.mCommodityGridView).run {
            adapter = mGuessYourLoveAdapter
            horizontalSpacing = activity.dip(5)
            verticalSpacing = activity.dip(5)
        }
        view.findViewById<ImageView>(R.id.mDeleteButton).setOnClickListener {
            AlertDialog.Builder(activity)
                .setTitle(R.string.reminder)
                .setMessage("确定要从购物车中删除选中吗?")
                .setPositiveButton(R.string.sure) { _, _ ->
                    delete()
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
        // The footer is added before the adapter is set, as ListView requires on older Android
        // versions. Passing false for isSelectable keeps it from acting as a clickable row.
        view.findViewById<ListView>(R.id.mListView).apply {
            addFooterView(footerView, null, false)
            adapter = mShoppingCarAdapter
        }
        view.findViewById<TextView>(R.id.mSubmitButton).setOnClickListener {
            // Checkout is blocked with a message when nothing is checked. Otherwise it passes the
            // checked commodities in list order to the confirm screen.
            val list = getSelectedCommodities()
            if (list.isEmpty()) {
                toastOrSnack(R.string.toast_select_commodities_you_want_to_buy)
            } else {
                MallConfirmOrderActivity.startActivity(activity, list)
            }
        }
        mShoppingCarPresenter.loadGeussYourLove {
            // An empty result hides the footer. A non-empty one replaces the grid contents rather
            // than appending to them.
            if (it.isEmpty()) {
                footerView.visibility = View.GONE
            } else {
                footerView.visibility = View.VISIBLE
                mGuessYourLoveAdapter.clear()
                mGuessYourLoveAdapter.addAll(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (User.get() != null) {
            mShoppingCarPresenter.loadShoppingCar {
                mShoppingCarAdapter.clear()
                mShoppingCarAdapter.addAll(it)
            }
            // The total is reset to zero on every resume, not recalculated. It only changes again
            // after a check, quantity change or delete calls calTotalAmount.
            view.findViewById<TextView>(R.id.mTotalAmountTextView).text = "￥0.00"
            checkEmpty()
        }
    }

    /**
     * Toggles the empty placeholder against the delete button and bottom bar, reading the
     * adapter's contents at the moment it is called.
     */
    private fun checkEmpty() {
        if (mShoppingCarAdapter.isEmpty) {
            view.findViewById<FrameLayout>(R.id.mEmptyShoppingCarContainer).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.mDeleteButton).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.mBottomView).visibility = View.GONE
        } else {
            view.findViewById<FrameLayout>(R.id.mEmptyShoppingCarContainer).visibility = View.GONE
            view.findViewById<ImageView>(R.id.mDeleteButton).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.mBottomView).visibility = View.VISIBLE
        }
    }

    /**
     * Collects checked commodities group by group, in adapter order. map is used only for its side
     * effect of filling the list. An empty cart gives an empty list.
     */
    private fun getSelectedCommodities(): ArrayList<CommodityInShoppingCar> {
        val list = ArrayList<CommodityInShoppingCar>()
        (0 until mShoppingCarAdapter.count).forEach { index ->
            mShoppingCarAdapter.get(index).commodities.map {
                if (it.isChecked) list.add(it)
            }
        }
        return list
    }

    /**
     * Removes every checked commodity from its group's list and asks the presenter to delete each
     * one. A group left with no commodities is removed from the adapter, and the adapter is
     * notified once at the end.
     */
    fun delete() {
        // Walk backwards so removals don't shift the indices still to be visited
        for (index in (0 until mShoppingCarAdapter.count).reversed()) {
            val shoppingCar = mShoppingCarAdapter.get(index)
            for (cin in (0 until shoppingCar.commodities.size).reversed()) {
                val commodity = shoppingCar.commodities[cin]
                if (commodity.isChecked) {
                    shoppingCar.commodities.removeAt(cin)
                    mShoppingCarPresenter.deleteShoppingCar(commodity)
                }
            }
            if (shoppingCar.commodities.isEmpty()) {
                mShoppingCarAdapter.remove(shoppingCar)
            }
        }

        mShoppingCarAdapter.notifyDataSetChanged()

        checkEmpty()
        calTotalAmount()
    }

    /**
     * Drops a whole group from the adapter and refreshes the empty-state views.
     */
    fun remove(data: ShoppingCar) {
        mShoppingCarAdapter.remove(data)
        checkEmpty()
    }

    /**
     * Sums, over checked commodities only, price times buyNumber plus that commodity's freight.
     * Freight is counted once per checked commodity, not once per group.
     */
    private fun calTotalAmount() {
        val list = getSelectedCommodities()
        var amount = BigDecimal.ZERO
        list.map {
            amount += it.price.toBigDecimal().multiply(it.buyNumber).add(it.freight)
        }
        // Clearing touches only the freshly built local list, not the commodities held by the
        // adapter.
        list.clear()
        // The sum is rounded half-up to two places, so 30.005 shows as ￥30.01 and 30 shows as
        // ￥30.00. With nothing checked the display is ￥0.00.
        view.findViewById<TextView>(R.id.mTotalAmountTextView).text = "￥".append(amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
    }

    /**
     * A parameterless callback that ShoppingCarView uses for check changes. Here it is implemented
     * only to trigger calTotalAmount.
     */
    interface OnCheckedChangedListener {
        fun onCheckedChanged()
    }
}
