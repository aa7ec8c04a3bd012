/*
 * Shows a two-column grid of commodities that match a keyword passed in through the intent, and
 * lets the user search again, change the sort order, pull to refresh and load further pages. Each
 * of these actions calls CommodityListPresenter.searchCommodity with a refresh flag, the current
 * sortFlag and searchKey. Results come back through the ListView overrides below, which fill the
 * shared `data` list and switch the ConditionLayout between empty, error and normal states.
 * searchKey is lateinit and is assigned in onCreate before the first search, so that search can
 * read it. An explicit search also records the keyword through a separate SearchPresenter, which
 * onDestroy releases.
 */
package com.norberex.hd.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.bean.Commodity
import com.norberex.hd.common.CommoditySort
import com.norberex.hd.extension.completeRefresh
import com.norberex.hd.mvp.presenter.CommodityListPresenter
import com.norberex.hd.mvp.presenter.SearchPresenter
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.widgets.ConditionLayout
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.extension.dip2px
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_commodity_search.*

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimAdapterEx
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.DefaultViewInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

class MallCommoditySearchResultActivity : BaseMvpActivity(), ListView<Commodity> {

    /**
     * The one list the adapter is handed in onCreate; setData clears and appends to it, and
     * checkEmptyState and updateByThrowable read its size to pick the screen condition.
     */
    private val data = ArrayList<Commodity>()
    private lateinit var adapter: SlimAdapter
    /**
     * Created with this activity as its ListView, so it can deliver results back to the overrides
     * below.
     */
    private val presenter: CommodityListPresenter = CommodityListPresenter(this)
    /**
     * Built with a null view; it is only used to save search history and is destroyed in
     * onDestroy.
     */
    private val searchPresenter = SearchPresenter(null)
    /**
     * Sent with every searchCommodity call; it starts at the synthesized order and changes only
     * through the sort radio group.
     */
    private var sortFlag: Byte = CommoditySort.sortSynthesize

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commodity_search)
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.fitView(mNavigationBar)

        // The keyword comes from the extra that startActivity below puts in; it must be set before
        // the searchCommodity call at the end of onCreate reads it.
        searchKey = intent.getStringExtra("searchKey")
        mSearchEditText.setText(searchKey)
        mSearchEditText.clearFocus()
        // Places the cursor after the last character of the prefilled keyword.
        mSearchEditText.setSelection(mSearchEditText.length())
        // The clear button is shown here only when the prefilled keyword is non-empty.
        if (mSearchEditText.length() > 0) {
            mClearSearchTextButton.visibility = View.VISIBLE
        }

        mSearchButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                search()
            }
        })

        // Every editor action is consumed by returning true, but only the IME search action clears
        // focus and runs a search.
        mSearchEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        mSearchEditText.clearFocus()
                        search()
                    }
                }
                return true
            }
        })

        // Clearing the text does not search, so the current results stay until the next search.
        mClearSearchTextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mSearchEditText.setText("")
            }
        })

        // Each Commodity is inflated from item_commodity and bound by updateItem.
        adapter = SlimAdapter.create(SlimAdapterEx::class.java)
                .enableDiff()
                .register<Commodity>(R.layout.item_commodity, object : SlimInjector<Commodity> {

                    override fun onInject(data: Commodity, injector: IViewInjector<out IViewInjector<*>>) {
                        updateItem(data, injector as DefaultViewInjector)
                    }
                })
                .attachTo(mRecyclerView)
                .updateData(data)
        val gridLayoutManager = GridLayoutManager(context, 2);
        mRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {

            // Even positions are the left column and odd positions the right. For example,
            // position 4 gets 12dp on the left and 2.5dp on the right, and position 5 gets the
            // mirror. This gives a 5dp gap between the columns, 12dp outer margins and 5dp below
            // every cell.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val pos = parent.getChildLayoutPosition(view)
                if (pos % 2 == 0) {
                    outRect.left = context.dip2px(12F)
                    outRect.right = context.dip2px(2.5F)
                    outRect.bottom = context.dip2px(5F)
                } else {
                    outRect.left = context.dip2px(2.5F)
                    outRect.right = context.dip2px(12F)
                    outRect.bottom = context.dip2px(5F)
                }
            }
        })
        mRecyclerView.setLayoutManager(gridLayoutManager)
        mRecyclerView.adapter = adapter

        mSortRadioGroup.setOnCheckedChangeListener(object :RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.mTypeSelectedRadioButton -> {
                        sortFlag = CommoditySort.sortSynthesize
                    }
                    R.id.mSortBySaleCountRadioButton -> {
                        sortFlag = CommoditySort.sortBySaleCountUpToDown
                    }
                    R.id.mSortByReviewRadioButton -> {
                        sortFlag = CommoditySort.sortByReviewUpToDown
                    }
                    R.id.mSortByPriceRadioButton -> {
                        sortFlag = CommoditySort.sortByPriceUpToDown
                    }
                }

                // A new sort order reloads from the first page (refresh = true) behind the loading
                // indicator.
                loading()
                presenter.searchCommodity(true, sortFlag,searchKey)
            }
        })

        mRefreshView.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                presenter.searchCommodity(true, sortFlag,searchKey)
            }
        })
        mRefreshView.setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout?) {
                // Passing false makes setData append the next page instead of replacing the list.
                presenter.searchCommodity(false, sortFlag,searchKey)
            }
        })
        // Initial load with the keyword from the intent and the default sort.
        loading()
        presenter.searchCommodity(true, sortFlag,searchKey)
    }

    override fun onDestroy() {
        searchPresenter.destroy()
        super.onDestroy()
    }

    /**
     * Binds one grid cell. This runs again whenever a recycled view is reused, so every field is
     * reset here.
     */
    private fun updateItem(data: Commodity, viewInjector: DefaultViewInjector) {
        viewInjector.findViewById<ImageView>(R.id.mCommodityLogoImageView).let {
            Glide.with(this).load(data.coverImage).placeholder(R.mipmap.bg_place_holder_square).into(it)
        }

        viewInjector.findViewById<TextView>(R.id.mCommodityTagTextView).let {
            // An empty tag hides the view and blanks its text, so a reused cell does not keep the
            // previous item's tag.
            if (TextUtils.isEmpty(data.imageTag)) {
                it.visibility = View.GONE
                it.text = ""
            } else {
                it.visibility = View.VISIBLE
                it.text = data.imageTag
            }
        }

        viewInjector.findViewById<TextView>(R.id.mCommodityIsHotSaleTextView).let {
            if (TextUtils.isEmpty(data.actTag)) {
                it.visibility = View.GONE
                it.text = ""
            } else {
                it.visibility = View.VISIBLE
                it.text = data.actTag
            }
        }

        viewInjector.text(R.id.mCommodityNameTextView, data.name)
        viewInjector.text(R.id.mCommodityPriceTextView, "￥" + data.amount)
        // The sale count is followed by a fixed Chinese suffix; the price above is prefixed with
        // the yuan sign.
        viewInjector.text(R.id.mBoughtCountTextView, "${data.salenum}人已购买")
        // The listener is set again on each bind, so a recycled cell opens the detail page of the
        // item it currently shows.
        viewInjector.findViewById<View>(R.id.mRootView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MallCommodityDetailActivity.startActivity(this@MallCommoditySearchResultActivity, data)
            }
        })
    }

    override fun checkEmptyState() {
        // Empty is shown when no items are held; otherwise Init leaves the list visible.
        if (data.isEmpty()) {
            mConditionLayout.setCondition(ConditionLayout.Condition.Empty)
        } else {
            mConditionLayout.setCondition(ConditionLayout.Condition.Init)
        }
    }

    override fun updateByThrowable(e: Throwable) {
        // An error replaces the screen only when nothing is loaded; if earlier pages are present,
        // they stay visible under the Init condition.
        if (data.isEmpty()) {
            mConditionLayout.setConditionByThrowable(e)
        } else {
            mConditionLayout.setCondition(ConditionLayout.Condition.Init)
        }
    }

    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<Commodity>) {
        // With refresh true the list is replaced; with false the page is appended. For example, 20
        // items plus a 20-item page gives 40.
        if (refresh) {
            this.data.clear()
        }
        this.data.addAll(data)
        adapter.notifyDataSetChanged()
    }

    override fun refreshComplete() {
        // Ends both the pull-to-refresh or load-more animation and the overlay started by
        // loading().
        mRefreshView.completeRefresh()
        completeLoading()
    }

    companion object {
        /**
         * The extra key must match the one onCreate reads.
         */
        fun startActivity(ctx: Context, searchKey: String) {
            val intent = Intent(ctx.applicationContext, MallCommoditySearchResultActivity::class.java)
            intent.putExtra("searchKey", searchKey)
            ctx.startActivity(intent)
        }
    }

    /**
     * Reads the current text, saves it under the commodity search type, then reloads the first
     * page with the current sort. No emptiness check happens here, so an empty keyword is saved
     * and searched as it is.
     */
    private fun search() {
        searchKey = mSearchEditText.text.toString()
        searchPresenter.saveSearchHistory(SearchActivity.Type_Commodity_Search,searchKey)
        loading()
        presenter.searchCommodity(true, sortFlag,searchKey)
    }

    /**
     * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var searchKey:String
}
