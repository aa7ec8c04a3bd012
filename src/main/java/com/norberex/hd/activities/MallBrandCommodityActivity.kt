/*
 * Shows one brand's header and a two-column grid of that brand's commodities, with keyword search
 * and three sort tabs (synthesize, sale count, price). Each reload calls
 * presenter.loadBrandCommodity with the current brand, searchKey and sortFlag. The listeners share
 * those two fields and the data list that backs the adapter. The ListView overrides at the end
 * fill or clear that list and set the condition layout. The Brand must be put in the intent under
 * "data" (startActivity does this), because onCreate reads it before anything else uses brand.
 */
package com.norberex.hd.activities

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.bean.Brand
import com.norberex.hd.bean.Commodity
import com.norberex.hd.common.CommoditySort
import com.norberex.hd.extension.completeRefresh
import com.norberex.hd.mvp.presenter.BrandPresenter
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.widgets.ConditionLayout
import com.norberex.hd.widgets.SortTab
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.extension.dip2px
import kotlinx.android.synthetic.main.activity_brand_commodity.*
import net.idik.lib.slimadapter.SlimAdapterEx
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.DefaultViewInjector

class MallBrandCommodityActivity : BaseMvpActivity(), ListView<Commodity> {
    companion object {
        /**
         * Builds the Intent from the application context, puts the brand under the "data" key that
         * onCreate reads, then launches it with the caller's context.
         */
        fun startActivity(ctx: Context, data: Brand) {
            val intent = Intent(ctx.applicationContext, MallBrandCommodityActivity::class.java)
            intent.putExtra("data", data)
            ctx.startActivity(intent)
        }
    }

    /**
     * Set from the intent extra in onCreate; any use before that assignment throws because the
     * property is lateinit.
     */
    private lateinit var brand: Brand
    /**
     * The adapter is bound to this same list instance, so setData changes it in place and then
     * notifies the adapter instead of handing over a new list.
     */
    private val data = arrayListOf<Commodity>()
    /**
     * Every row uses item_commodity and is bound by updateItem; the casts there rely on data
     * holding only Commodity items.
     */
    private val adapter = SlimAdapterEx.create(SlimAdapterEx::class.java).updateData(data)
            .registerDefault(R.layout.item_commodity, SlimInjector<Any> { data, injector ->
                updateItem(data as Commodity, injector as DefaultViewInjector)
            })
    /**
     * Starts at synthesize; the sort tabs change it, and every load sends its current value.
     */
    private var sortFlag = CommoditySort.sortSynthesize
    private val presenter = BrandPresenter()
    /**
     * Holds the last submitted, trimmed keyword, not the live text of the edit box. Only the
     * search button, the IME search action and the clear button change it, so typing alone does
     * not alter what later refreshes send.
     */
    private var searchKey = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_commodity)
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.fitView(mNavigationBar)
        brand = intent.getParcelableExtra<Brand>("data")
        // Pull-to-refresh passes true so setData replaces the list; load-more below passes false
        // so the new page is appended.
        mRefreshView.setOnRefreshListener {
            presenter.loadBrandCommodity(true, this, brand,searchKey,sortFlag)
        }
        mRefreshView.setOnLoadmoreListener {
            presenter.loadBrandCommodity(false, this, brand,searchKey,sortFlag)
        }
        // Empties both the box and searchKey before reloading, so the next request carries no
        // keyword.
        mClearSearchTextButton.setOnClickListener {
            mSearchEditText.setText("")
            searchKey = ""
            presenter.loadBrandCommodity(true, this, brand,searchKey,sortFlag)
        }
        mSearchButton.setOnClickListener {
            searchKey = mSearchEditText.text.toString().trim()
            loading()
            presenter.loadBrandCommodity(true, this, brand,searchKey,sortFlag)
        }
        // Only afterTextChanged does work. It shows the clear button whenever the box has text,
        // and uses INVISIBLE rather than GONE so the button keeps its space.
        mSearchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (mSearchEditText.length()>0){
                    mClearSearchTextButton.visibility = View.VISIBLE
                } else {
                    mClearSearchTextButton.visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Only IME_ACTION_SEARCH starts a search, but returning true consumes every editor action.
        mSearchEditText.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                when(actionId){
                    EditorInfo.IME_ACTION_SEARCH -> {
                        searchKey = mSearchEditText.text.toString().trim()
                        loading()
                        presenter.loadBrandCommodity(true, this@MallBrandCommodityActivity, brand,searchKey,sortFlag)
                    }
                }
                return true
            }

        })
        // Tapping the condition layout reloads from the first page with the current keyword and
        // sort.
        mConditionLayout.setOnClickListener {
            presenter.loadBrandCommodity(true, this, brand,searchKey,sortFlag)
        }
        Glide.with(this).load(brand.contentImage).placeholder(R.mipmap.bg_place_holder_rectangle).into(mBrandDescImageView)
        Glide.with(this).load(brand.coverImage).placeholder(R.mipmap.bg_place_holder_rectangle).into(mBrandLogoImageView)
        mBrandNameTextView.text = brand.name
        mBrandDescTextView.text = brand.desc
        mSortBySaleCountTab.setText(R.string.sale_number)
        mSortByPriceCountTab.setText(R.string.price)
        // Only the change to checked acts: it resets both other tabs, switches the sort and
        // reloads. The unchecking done by the other tabs' click handlers does nothing here.
        mSortBySynthesizeTab.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                mSortBySaleCountTab.state = SortTab.stateNormal
                mSortByPriceCountTab.state = SortTab.stateNormal
                sortFlag = CommoditySort.sortSynthesize
                loading()
            }
        }
        mSortBySaleCountTab.setText(R.string.sale_number)
        mSortBySaleCountTab.setOnClickListener {
            mSortBySynthesizeTab.isChecked = false
            mSortByPriceCountTab.state = SortTab.stateNormal
            // Taps cycle Normal → UpToDown → DownToUp → UpToDown, and any other state falls back
            // to UpToDown. For example, three taps from Normal give sortBySaleCountUpToDown, then
            // DownToUp, then UpToDown again.
            when (mSortBySaleCountTab.state) {
                SortTab.stateNormal -> {
                    mSortBySaleCountTab.state = SortTab.stateUpToDown
                    sortFlag = CommoditySort.sortBySaleCountUpToDown
                }
                SortTab.stateUpToDown -> {
                    mSortBySaleCountTab.state = SortTab.stateDownToUp
                    sortFlag = CommoditySort.sortBySaleCountDownToUp
                }
                else -> {
                    mSortBySaleCountTab.state = SortTab.stateUpToDown
                    sortFlag = CommoditySort.sortBySaleCountUpToDown
                }
            }
            loading()
        }
        mSortByPriceCountTab.setText(R.string.price)
        mSortByPriceCountTab.setOnClickListener {
            mSortBySynthesizeTab.isChecked = false
            mSortBySaleCountTab.state = SortTab.stateNormal
            // Uses the same cycle as the sale-count tab, but maps the states to the price sort
            // flags.
            when (mSortByPriceCountTab.state) {
                SortTab.stateNormal -> {
                    mSortByPriceCountTab.state = SortTab.stateUpToDown
                    sortFlag = CommoditySort.sortByPriceUpToDown
                }
                SortTab.stateUpToDown -> {
                    mSortByPriceCountTab.state = SortTab.stateDownToUp
                    sortFlag = CommoditySort.sortByPriceDownToUp
                }
                else -> {
                    mSortByPriceCountTab.state = SortTab.stateUpToDown
                    sortFlag = CommoditySort.sortByPriceUpToDown
                }
            }
            loading()
        }

        // Two columns per row, which the decoration below relies on when it picks a column by
        // position parity.
        val gridLayoutManager = GridLayoutManager(context, 2)
        mRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Positions 0 and 1 form the first row and get a 12dp top margin; later rows get
                // none. Even positions are the left column (left 12dp, right 2.5dp) and odd ones
                // are the right column, mirrored. That leaves a 5dp gap between columns and 5dp
                // between rows. For example, position 4 is even, so it gets top 0, left 12dp,
                // right 2.5dp, bottom 5dp.
                val position = parent.getChildLayoutPosition(view)
                when (position) {
                    0 -> {
                        outRect.top = dip2px(12f)
                        outRect.left = context.dip2px(12f)
                        outRect.right = context.dip2px(2.5f)
                        outRect.bottom = context.dip2px(5f)
                    }
                    1 -> {
                        outRect.top = dip2px(12f)
                        outRect.left = context.dip2px(2.5f)
                        outRect.right = context.dip2px(12f)
                        outRect.bottom = context.dip2px(5f)
                    }
                    else -> {
                        if (position % 2 == 0) {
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
                }
            }
        })
        mRecyclerView.layoutManager = gridLayoutManager
        mRecyclerView.adapter = adapter
        // First load uses the default synthesize sort and an empty keyword.
        loading()
    }

    /**
     * Every call starts from the first page (refresh true) with the current brand, keyword and
     * sort.
     */
    override fun loading() {
        super.loading()
        presenter.loadBrandCommodity(true, this, brand,searchKey,sortFlag)
    }

    /**
     * Rows are recycled, so both tag views are reset every time. An empty tag sets GONE (taking no
     * space) and clears the text, so a previous item's tag cannot show through.
     */
    private fun updateItem(data: Commodity, injector: DefaultViewInjector) {
        val mCommodityLogoImageView = injector.findViewById(R.id.mCommodityLogoImageView) as ImageView
        Glide.with(this).load(data.coverImage).placeholder(R.mipmap.bg_place_holder_square).into(mCommodityLogoImageView)
        val mCommodityTagTextView = injector.findViewById<TextView>(R.id.mCommodityTagTextView)
        if (TextUtils.isEmpty(data.imageTag)) {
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
        // The price is shown with a yuan sign prefix, and the sale count is followed by a fixed
        // text suffix.
        injector.text(R.id.mCommodityPriceTextView, "￥${data.amount}")
        injector.text(R.id.mCommoditySaleNumTextView, "${data.salenum}人已购买")
        val mRootView = injector.findViewById<View>(R.id.mRootView)
        // The listener is set again on each bind so that it opens the detail page for the item
        // currently in this row.
        mRootView.setOnClickListener {
            MallCommodityDetailActivity.startActivity(this@MallBrandCommodityActivity, data)
        }
    }

    /**
     * refresh true clears the list before appending, so the result is only the new page; false
     * appends it after the existing items. The whole adapter is then notified.
     */
    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<Commodity>) {
        if (refresh) {
            this.data.clear()
        }
        this.data.addAll(data)
        adapter.notifyDataSetChanged()
    }

    /**
     * An empty list shows the Empty condition; otherwise the layout goes back to Init.
     */
    override fun checkEmptyState() {
        if (data.isEmpty()) {
            mConditionLayout.setCondition(ConditionLayout.Condition.Empty)
        } else {
            mConditionLayout.setCondition(ConditionLayout.Condition.Init)
        }
    }

    /**
     * The error condition is shown only when no items are listed. If items are already shown, they
     * stay visible and the layout is set to Init.
     */
    override fun updateByThrowable(e: Throwable) {
        if (data.isEmpty()) {
            mConditionLayout.setConditionByThrowable(e)
        } else {
            mConditionLayout.setCondition(ConditionLayout.Condition.Init)
        }
    }

    /**
     * Ends the base loading state and stops the refresh view's refresh or load-more indicator.
     */
    override fun refreshComplete() {
        completeLoading()
        mRefreshView.completeRefresh()
    }
}
