/*
 * Lists collected stores in a RecyclerView with sticky headers built from a CollectAdapter over
 * the inherited data list. Each row opens the merchant detail screen or is deleted through
 * CollectionPresenter. The first page is requested in onCreate rather than on every resume. Pages
 * come back through setData, which clears the list on refresh, appends, fills missing timestamps
 * and then redraws the adapter.
 */
package com.norberex.hd.activities

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norberex.hd.R
import com.norberex.hd.activities.adapter.CollectAdapter
import com.norberex.hd.bean.Collection
import com.norberex.hd.bean.Merchant
import com.norberex.hd.bean.MerchantCollection
import com.norberex.hd.bean.StoreCollection
import com.norberex.hd.mvp.presenter.CollectionPresenter
import com.norberex.hd.mvp.view.ListView
import com.dalvanix.framework.common.StatusBarUtil
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import java.text.SimpleDateFormat
import java.util.Locale

class CollectedStoreActivity : BaseRecyclerActivity<StoreCollection>() {

    /**
     * The delete button's tag supplies the entry to remove.
     */
    private val onItemDeleteButtonClickListener = View.OnClickListener { v ->
        val data = v!!.tag as MerchantCollection
        delete(data)
    }

    private val mHeaderAdapter: CollectAdapter
    private val presenter: CollectionPresenter

    /**
     * Runs before onCreate, so the adapter exists when the decoration is attached there.
     */
    init {
        val onItemClickListener = View.OnClickListener { v ->
            val data = v!!.tag as MerchantCollection
            // Copies code, name and detailUrl from the tapped entry into a new Merchant for the
            // detail screen.
            val merchant = Merchant()
            merchant.code = data.mchCode
            merchant.name = data.name
            merchant.detailUrl = data.detailUrl
            MerchantDetailActivity.startActivity(this@CollectedStoreActivity, merchant)
        }
        mHeaderAdapter = CollectAdapter(data as List<MerchantCollection>, onItemDeleteButtonClickListener, onItemClickListener)
        presenter = CollectionPresenter(this as ListView<Collection>)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(R.string.store_collection)
        StatusBarUtil.setTransparent(this)

        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        val headersDecor = StickyRecyclerHeadersDecoration(mHeaderAdapter)
        recyclerView.addItemDecoration(headersDecor)

        loading()

        // The first page is fetched once when the activity is created. Returning to the screen
        // does not reload it; only pull-to-refresh does.
        presenter.loadStoreCollection(true)
    }

    private fun delete(data: Collection) {
        // The local removal and the empty-state check wait for the presenter's callback.
        presenter.deleteCollect(data) { _ ->
            this@CollectedStoreActivity.data.remove(data)
            mHeaderAdapter.notifyDataSetChanged()
            checkEmptyState()
        }
    }

    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<StoreCollection>) {
        if (refresh) {
            this.data.clear()
        }
        this.data.addAll(data)

        // Parses time as year.month.day only for entries whose timestamp is 0, so repeated pages
        // do not re-parse earlier rows. Text that does not start with this pattern makes parse
        // throw.
        val sdb = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
        this.data.forEach {
            val collection = it as MerchantCollection
            if (collection.timestamp == 0L) collection.timestamp = sdb.parse(collection.time).time
        }

        mHeaderAdapter.notifyDataSetChanged()
    }

    override fun onRefresh() {
        presenter.loadStoreCollection(true)
    }

    override fun onLoadMore() {
        presenter.loadStoreCollection(false)
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        return mHeaderAdapter
    }
}
