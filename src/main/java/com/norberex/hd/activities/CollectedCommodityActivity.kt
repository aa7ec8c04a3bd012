/*
 * Shows the user's collected commodities in a RecyclerView with sticky headers, where each row
 * either opens its commodity's detail screen or is deleted. In init, the inherited data list is
 * handed to a CollectAdapter, and the activity casts itself to ListView so that
 * CollectionPresenter can deliver rows through setData. loadCommodityCollection(true) starts over
 * from the first page and false appends the next one. Every change to the list is followed by
 * notifyDataSetChanged so the adapter redraws.
 */
package com.norberex.hd.activities

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norberex.hd.R
import com.norberex.hd.activities.adapter.CollectAdapter
import com.norberex.hd.bean.Collection
import com.norberex.hd.bean.Commodity
import com.norberex.hd.bean.CommodityCollection
import com.norberex.hd.mvp.presenter.CollectionPresenter
import com.norberex.hd.mvp.view.ListView
import com.dalvanix.framework.common.StatusBarUtil
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import java.text.SimpleDateFormat
import java.util.Locale

class CollectedCommodityActivity : BaseRecyclerActivity<CommodityCollection>() {

    /**
     * Each row view carries its CommodityCollection as its tag, so the listener reads the row's
     * data back from the clicked view.
     */
    private val onItemDeleteButtonClickListener = View.OnClickListener { v ->
        val data = v!!.tag as CommodityCollection
        delete(data)
    }

    private val mHeaderAdapter: CollectAdapter
    private val presenter: CollectionPresenter

    /**
     * Runs during construction, before onCreate, so the adapter already exists when onCreate
     * builds the header decoration from it.
     */
    init {
        val onItemClickListener = View.OnClickListener { v ->
            val data = v!!.tag as CommodityCollection
            // Only id, name and detailUrl are copied from the collection entry into the Commodity
            // passed to the detail screen.
            val commodity = Commodity()
            commodity.id = data.goodsId
            commodity.name = data.goodsName
            commodity.detailUrl = data.detailUrl
            MallCommodityDetailActivity.startActivity(this@CollectedCommodityActivity, commodity)
        }
        mHeaderAdapter = CollectAdapter(data as List<CommodityCollection>, onItemDeleteButtonClickListener, onItemClickListener, CollectAdapter.TypeCommodity)
        presenter = CollectionPresenter(this as ListView<Collection>)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the first page whenever the screen returns to the foreground. Because onResume
        // always follows onCreate, this is also the first load.
        presenter.loadCommodityCollection(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(R.string.commodity_collection)
        StatusBarUtil.setTransparent(this)

        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        val headersDecor = StickyRecyclerHeadersDecoration(mHeaderAdapter)
        recyclerView.addItemDecoration(headersDecor)

        loading()
    }

    private fun delete(data: Collection) {
        // The row is removed locally only inside the presenter's callback, and checkEmptyState
        // then runs on the shortened list.
        presenter.deleteCollect(data) { _ ->
            this@CollectedCommodityActivity.data.remove(data)
            mHeaderAdapter.notifyDataSetChanged()
            checkEmptyState()
        }
    }

    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<CommodityCollection>) {
        if (refresh) {
            this.data.clear()
        }
        this.data.addAll(data)

        // Entries whose timestamp is still 0 get it by parsing their time text as year.month.day.
        // Entries filled on an earlier page are skipped, since their timestamp is no longer 0.
        // SimpleDateFormat.parse throws ParseException when the text does not begin with that
        // pattern.
        val sdb = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
        this.data.forEach {
            val collection = it as CommodityCollection
            if (collection.timestamp == 0L) collection.timestamp = sdb.parse(collection.time).time
        }

        mHeaderAdapter.notifyDataSetChanged()
    }

    override fun onRefresh() {
        presenter.loadCommodityCollection(true)
    }

    override fun onLoadMore() {
        presenter.loadCommodityCollection(false)
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        return mHeaderAdapter
    }
}
