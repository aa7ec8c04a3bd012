/*
 * Lists collected merchants in a RecyclerView with sticky headers, where tapping a row opens the
 * merchant's detail screen and the delete button removes the entry. The adapter wraps the
 * activity's inherited data list. CollectionPresenter sees the activity as a ListView and hands
 * pages back through setData, where a refresh replaces the list and load-more appends to it.
 * Unlike the commodity screen, the adapter is built without a type argument.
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
import com.norberex.hd.mvp.presenter.CollectionPresenter
import com.norberex.hd.mvp.view.ListView
import com.dalvanix.framework.common.StatusBarUtil
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import java.text.SimpleDateFormat
import java.util.Locale

class CollectedMerchantActivity : BaseRecyclerActivity<MerchantCollection>() {

    /**
     * Relies on each delete button's tag holding the MerchantCollection for its row.
     */
    private val onItemDeleteButtonClickListener = View.OnClickListener { v ->
        val data = v!!.tag as MerchantCollection
        delete(data)
    }

    private val mHeaderAdapter: CollectAdapter
    private val presenter: CollectionPresenter

    /**
     * Builds the adapter and presenter at construction, before onCreate needs them for the sticky
     * header decoration.
     */
    init {
        val onItemClickListener = View.OnClickListener { v ->
            val data = v!!.tag as MerchantCollection
            // The detail screen receives a Merchant carrying just the code, name and detailUrl
            // taken from the collection entry.
            val merchant = Merchant()
            merchant.code = data.mchCode
            merchant.name = data.name
            merchant.detailUrl = data.detailUrl
            MerchantDetailActivity.startActivity(this@CollectedMerchantActivity, merchant)
        }
        mHeaderAdapter = CollectAdapter(data as List<MerchantCollection>, onItemDeleteButtonClickListener, onItemClickListener)
        presenter = CollectionPresenter(this as ListView<Collection>)
    }

    override fun onResume() {
        super.onResume()
        // Passing true makes every resume refetch the list from the start, and this also covers
        // the first display after onCreate.
        presenter.loadMerchantCollection(true)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(R.string.merchant_collection)
        StatusBarUtil.setTransparent(this)

        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        val headersDecor = StickyRecyclerHeadersDecoration(mHeaderAdapter)
        recyclerView.addItemDecoration(headersDecor)

        // Shows the loading state, which stays until the load started in onResume returns.
        loading()
    }

    private fun delete(data: Collection) {
        // The list is changed only after the presenter invokes this callback, so a delete that
        // never calls back leaves the row in place.
        presenter.deleteCollect(data) { _ ->
            this@CollectedMerchantActivity.data.remove(data)
            mHeaderAdapter.notifyDataSetChanged()
            checkEmptyState()
        }
    }

    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<MerchantCollection>) {
        if (refresh) {
            this.data.clear()
        }
        this.data.addAll(data)

        // Fills a missing timestamp (0) from the time text in year.month.day form and leaves any
        // nonzero value as it is. The whole list is walked on each page, but only new entries are
        // parsed.
        val sdb = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
        this.data.forEach {
            val collection = it as MerchantCollection
            if (collection.timestamp == 0L) collection.timestamp = sdb.parse(collection.time).time
        }

        mHeaderAdapter.notifyDataSetChanged()
    }

    override fun onRefresh() {
        presenter.loadMerchantCollection(true)
    }

    override fun onLoadMore() {
        presenter.loadMerchantCollection(false)
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        return mHeaderAdapter
    }
}
