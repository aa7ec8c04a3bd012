/*
 * Shows a two-column grid of mall commodities that can be filtered by category and price range and
 * sorted by several tabs. Every user action, whether filter confirmation, a sort tab change,
 * pull-to-refresh or load-more, ends in load(), which builds the query from shared fields and
 * hands it to CommodityListPresenter. The presenter reports back through the ListView callbacks,
 * setData, checkEmptyState, updateByThrowable and refreshComplete. Those callbacks fill the shared
 * data list that the adapter renders and switch the condition layout between content, empty and
 * error states.
 */
package com.norberex.hd.activities

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.activities.dialog.CommodityFilterDialog
import com.norberex.hd.bean.Commodity
import com.norberex.hd.bean.CommodityType
import com.norberex.hd.common.CommoditySort
import com.norberex.hd.extension.completeRefresh
import com.norberex.hd.mvp.presenter.CommodityListPresenter
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.widgets.ConditionLayout
import com.norberex.hd.widgets.SortTab
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.extension.dip2px

import kotlinx.android.synthetic.main.activity_commodity_list.*

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimAdapterEx
import net.idik.lib.slimadapter.viewinjector.DefaultViewInjector

import org.jetbrains.anko.dip

class MallCommoditiesActivity : BaseMvpActivity(), ListView<Commodity> {

    /**
     * Backing list shared with the adapter; setData mutates it in place, so it must stay the same
     * instance that was passed to updateData.
     */
    private val data = ArrayList<Commodity>()
    private lateinit var adapter: SlimAdapter
    private val presenter = CommodityListPresenter(this)
    /**
     * Current sort order sent with every query; the sort tab listeners change it before reloading.
     */
    private var sortFlag: Byte = CommoditySort.sortSynthesize

    /**
     * Category passed in at launch; in the non-category modes the filter dialog may replace it.
     */
    private var type: CommodityType? = null

    /**
     * Category picked in the filter dialog while in category mode; load() uses it only when
     * typeLeave is "2".
     */
    private var selectedType: CommodityType? = null
    private var minMoney: String? = null
    private var maxMoney: String? = null
    /**
     * One of the companion flags: flagType ("") is category mode, "1" is new releases and "2" is
     * hot items.
     */
    private var flag: String = flagType
    private var typeLeave = "1" // 1：更多（没选分类），2：商品类型（选了分类）
    private lateinit var mFilterDialog: CommodityFilterDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commodity_list)
        StatusBarUtil.setTransparent(this)
        // startActivity always puts "flag", so the default is kept only when launched by another
        // route.
        if (intent.hasExtra("flag")) {
            flag = intent.getStringExtra("flag")
        }
        type = intent.getParcelableExtra<CommodityType>("type")
        // 1.标题
        if (flag == flagType) {
            // Category mode requires a "type" extra; without it this non-null assertion throws.
            mNavigationBar.setTitleText(type!!.name)
        } else if (flag == flagNewFirstPublish) {
            mNavigationBar.setTitleText(R.string.new_product_first_release)
        } else if (flag == flagHot) {
            mNavigationBar.setTitleText(R.string.product_sold_popular)
        }
        // The dialog starts from the launch category id, or "" when none was given.
        mFilterDialog = CommodityFilterDialog(this, type?.id ?: "", { type, min, max ->

            if (type != null) {
                // In category mode the launch type is kept and the pick is stored apart. A pick
                // with an empty id sets typeLeave "1", so load() falls back to the launch
                // category; any other id sets "2".
                if (flag == "") {
                    selectedType = type
                    if (type.id == "") {
                        typeLeave = "1"
                    } else {
                        typeLeave = "2"
                    }

                } else {
                    typeLeave = "1"
                    // Inside this lambda the parameter shadows the field, so this.type is needed
                    // to reach the activity's field.
                    this.type = type
                }
            } else {
                typeLeave = "1"
            }
            this.minMoney = min
            this.maxMoney = max
            // Filters change the result set, so the list reloads from the first page.
            load(true, true)

        })
        mFilterTextView.setOnClickListener {
            mFilterDialog.show()
        }
        // 2.列表
        adapter = SlimAdapter.create(SlimAdapterEx::class.java)
                .enableDiff()
                .register<Commodity>(R.layout.item_commodity, { data, injector ->
                    updateItem(data, injector as DefaultViewInjector)
                }).attachTo(mRecyclerView)
                .updateData(data)
        // Two columns, so even positions are the left column and odd positions are the right
        // column.
        val layoutManager = GridLayoutManager(context, 2)
        mRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildLayoutPosition(view)
                // Positions 0 and 1 form the first row and get 10dp top space. Later rows get
                // none, because the 5dp bottom of the row above already separates them.
                if (position == 0) {
                    outRect.top = dip(10)
                    // The outer edge gets 12dp and the inner edge 2.5dp, so the gap between the
                    // two columns is 2.5 + 2.5 = 5dp, matching the 5dp vertical gap.
                    outRect.left = context.dip2px(12f)
                    outRect.right = context.dip2px(2.5f)
                    outRect.bottom = context.dip2px(5f)
                } else if (position == 1) {
                    outRect.top = dip(10)
                    outRect.left = context.dip2px(2.5f)
                    outRect.right = context.dip2px(12f)
                    outRect.bottom = context.dip2px(5f)
                } else if (position % 2 == 0) {
                    outRect.top = 0
                    outRect.left = context.dip2px(12f)
                    outRect.right = context.dip2px(2.5f)
                    outRect.bottom = context.dip2px(5f)
                } else {
                    outRect.top = 0
                    outRect.left = context.dip2px(2.5f)
                    outRect.right = context.dip2px(12f)
                    outRect.bottom = context.dip2px(5f)
                }
            }
        })
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = adapter

        // 3.排序
        mSortBySynthesizeTab.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mSortBySaleCountTab.state = SortTab.stateNormal
                mSortByPriceCountTab.state = SortTab.stateNormal
                sortFlag = CommoditySort.sortSynthesize
                load(true, true)
            }
        }
        mSortBySaleCountTab.setText(R.string.sale_number)
        mSortBySaleCountTab.setOnClickListener {
            mSortBySynthesizeTab.isChecked = false
            mSortByPriceCountTab.state = SortTab.stateNormal

            // Each click cycles normal → UpToDown → DownToUp → UpToDown. A tab returns to normal
            // only when another tab is chosen.
            val state = mSortBySaleCountTab.state
            if (state == SortTab.stateNormal) {
                mSortBySaleCountTab.state = SortTab.stateUpToDown
                sortFlag = CommoditySort.sortBySaleCountUpToDown
            } else if (state == SortTab.stateUpToDown) {
                mSortBySaleCountTab.state = SortTab.stateDownToUp
                sortFlag = CommoditySort.sortBySaleCountDownToUp
            } else {
                mSortBySaleCountTab.state = SortTab.stateUpToDown
                sortFlag = CommoditySort.sortBySaleCountUpToDown
            }
            load(true, true)
        }
        mSortByPriceCountTab.setText(R.string.price)
        mSortByPriceCountTab.setOnClickListener {
            mSortBySynthesizeTab.isChecked = false
            mSortBySaleCountTab.state = SortTab.stateNormal

            // Uses the same cycle as the sales tab but with the price sort flags.
            val state = mSortByPriceCountTab.state
            if (state == SortTab.stateNormal) {
                mSortByPriceCountTab.state = SortTab.stateUpToDown
                sortFlag = CommoditySort.sortByPriceUpToDown
            } else if (state == SortTab.stateUpToDown) {
                mSortByPriceCountTab.state = SortTab.stateDownToUp
                sortFlag = CommoditySort.sortByPriceDownToUp
            } else {
                mSortByPriceCountTab.state = SortTab.stateUpToDown
                sortFlag = CommoditySort.sortByPriceUpToDown
            }
            load(true, true)
        }
        mRefreshView.setOnRefreshListener {
            load(true, true)
        }
        mRefreshView.setOnLoadmoreListener {
            // refresh=false makes setData append the next page instead of replacing the list.
            load(true, false)
        }

        load(true, true)
    }

    private fun updateItem(data: Commodity, injector: DefaultViewInjector) {
        val mCommodityLogoImageView = injector.findViewById<ImageView>(R.id.mCommodityLogoImageView)
        // Images load with a placeholder through Glide, tied to this activity's lifecycle.
        Glide.with(this).load(data.coverImage).placeholder(R.mipmap.bg_place_holder_square).into(mCommodityLogoImageView)
        val mCommodityTagTextView = injector.findViewById<TextView>(R.id.mCommodityTagTextView)
        if (TextUtils.isEmpty(data.imageTag)) {
            // Text is cleared as well as hidden because item views are reused for other
            // commodities.
            mCommodityTagTextView.visibility = View.GONE
            mCommodityTagTextView.text = ""
        } else {
            mCommodityTagTextView.visibility = View.VISIBLE
            mCommodityTagTextView.text = data.imageTag
        }
        val mCommodityIsHotSaleTextView = injector.findViewById<TextView>(R.id.mCommodityIsHotSaleTextView)
        if (TextUtils.isEmpty(data.actTag)) {
            mCommodityIsHotSaleTextView.visibility = View.GONE
            mCommodityIsHotSaleTextView.text = ""
        } else {
            mCommodityIsHotSaleTextView.visibility = View.VISIBLE
            mCommodityIsHotSaleTextView.text = data.actTag
        }
        injector.text(R.id.mCommodityNameTextView, data.name)
        // Price is shown as the amount followed by "元+积分".
        injector.text(R.id.mCommodityPriceTextView, "${data.amount}元+积分")
        injector.text(R.id.mCommoditySaleCountTextView, "${data.salenum}人已购买")
        val mRootView = injector.findViewById<View>(R.id.mRootView)
        mRootView.setOnClickListener {
            MallCommodityDetailActivity.startActivity(this, data)
        }
    }

    /**
     * Shows the loading state when asked, picks the category for the current mode and forwards
     * every filter and sort field to the presenter.
     */
    private fun load(loading: Boolean = true, refresh: Boolean = true) {
        if (loading) {
            loading()
        }
        var type: CommodityType?
        if (flag == "") {
            if (typeLeave == "1") {
                type = this.type
            } else {
                type = selectedType
            }
        } else {
            type = this.type
        }

        presenter.searchCommodity(refresh, typeLeave, flag, sortFlag, type, minMoney, maxMoney)
    }

    /**
     * Called after a load to switch between the empty view and normal content.
     */
    override fun checkEmptyState() {
        if (data.isEmpty()) {
            mConditionLayout.setCondition(ConditionLayout.Condition.Empty)
        } else {
            mConditionLayout.setCondition(ConditionLayout.Condition.Init)
        }
    }

    override fun updateByThrowable(e: Throwable) {
        // An error replaces the screen only when nothing is shown. If items are already loaded,
        // they stay visible and the layout returns to Init.
        if (data.isEmpty()) {
            mConditionLayout.setConditionByThrowable(e)
        } else {
            mConditionLayout.setCondition(ConditionLayout.Condition.Init)
        }
    }

    /**
     * hasMore is not used here. A refresh first clears old items, and a load-more keeps them and
     * appends the new page.
     */
    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<Commodity>) {
        if (refresh) {
            this.data.clear()
        }
        this.data.addAll(data)
        adapter.notifyDataSetChanged()
    }

    /**
     * Ends both the pull-to-refresh or load-more animation and the loading indicator started in
     * load().
     */
    override fun refreshComplete() {
        mRefreshView.completeRefresh()
        completeLoading()
    }

    companion object {
        val flagType = ""
        val flagNewFirstPublish = "1"
        val flagHot = "2"

        /**
         * type may be null for the new-release and hot modes. The flag extra is always written, so
         * onCreate always reads it.
         */
        fun startActivity(ctx: Context, type: CommodityType?, flag: String = flagType) {
            val intent = Intent(ctx.applicationContext, MallCommoditiesActivity::class.java)
            if (type != null) {
                intent.putExtra("type", type)
            }
            intent.putExtra("flag", flag)
            ctx.startActivity(intent)
        }
    }
}
