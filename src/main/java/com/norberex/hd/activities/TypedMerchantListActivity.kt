/*
 * Shows merchants of one category and lets the user switch category, sort by distance or default,
 * or choose a sort from a filter dialog. Each choice stores state in MerchantListPresenter, either
 * the category or the sequence id, then calls loading() and onRefresh() to request the first page
 * again. Pulling up calls onLoadMore for the next page. Results return through the
 * MerchantListView callbacks: setData fills the adapter and refreshComplete ends the loading
 * state. Tapping a row opens MerchantDetailActivity for that merchant.
 */
package com.norberex.hd.activities

import android.os.Bundle
import android.view.View
import android.widget.BaseAdapter
import android.widget.TextView
import com.norberex.hd.R
import com.norberex.hd.activities.adapter.MerchantAdapter
import com.norberex.hd.activities.dialog.MerchantFilterDialog
import com.norberex.hd.activities.dialog.MerchantTypeSelectorDialog
import com.norberex.hd.bean.Merchant
import com.norberex.hd.bean.MerchantCategory
import com.norberex.hd.common.MerchantSort
import com.norberex.hd.extension.completeRefresh
import com.norberex.hd.mvp.presenter.MerchantListPresenter
import com.norberex.hd.mvp.view.MerchantListView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class TypedMerchantListActivity : BaseListActivity<Merchant>(), MerchantListView {

    private var adapter = MerchantAdapter()

    private lateinit var mTabView: View
    private lateinit var mSortByNearByTextView: TextView
    private lateinit var mSortByIntelligentTextView: TextView
    private lateinit var mTypeSelectedTextView: TextView

    private lateinit var mFilterDialog: MerchantFilterDialog
    private lateinit var mTypeDialog: MerchantTypeSelectorDialog

    private lateinit var types: ArrayList<MerchantCategory>
    private lateinit var type: MerchantCategory

    private val presenter = MerchantListPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Automatic load-more is off but manual load-more is on, so the next page is requested
        // only through onLoadMore.
        findViewById<SmartRefreshLayout>(R.id.mRefreshView).setEnableAutoLoadmore(false)
        findViewById<SmartRefreshLayout>(R.id.mRefreshView).isEnableLoadmore = true

        // The starting intent must carry both extras: types feeds the selector dialog and type is
        // the category shown first.
        types = intent.getParcelableArrayListExtra("types")
        type = intent.getParcelableExtra("type")
        setTitleText(type.name)
        // mTypeSelectedTextView is assigned only in createTabView, so that method must already
        // have run here or this lateinit read throws.
        mTypeSelectedTextView.text = type.name
        // Picking a category stores it, relabels the tab, hands it to the presenter and reloads
        // from the first page.
        mTypeDialog = MerchantTypeSelectorDialog(this,types){
            this.type = it
            this.mTypeSelectedTextView.text =it.name
                presenter.setCategory(this.type)
            loading()
            onRefresh()
        }
        mFilterDialog = MerchantFilterDialog(this,{
            // Any other id leaves the presenter's sort unchanged but still triggers the reload
            // below.
            when(it){
                R.id.mMaximumCommentView ->{
                    presenter.setSeqId(MerchantSort.sortByReiewAtMost)
                }
                R.id.mViewNewMerchantView ->{
                    presenter.setSeqId(MerchantSort.sortByCreateTime)
                }
            }
            loading()
            onRefresh()
        })
        listView.setOnItemClickListener { _, _, position, _ ->
            MerchantDetailActivity.startActivity(this,adapter[position])
        }

        // The category is set before the first loadMerchant call so that the initial request is
        // already filtered by it.
        presenter.setCategory(type)
        loading()
        onRefresh()
    }

    override fun onRefresh() {
        // Passing true requests a fresh first page, and setData then clears the adapter before
        // adding it.
        presenter.loadMerchant(true)
    }

    override fun onLoadMore() {
        // Passing false requests the following page, which setData appends.
        presenter.loadMerchant(false)
    }

    override fun getAdapter(): BaseAdapter {
        return adapter
    }

    override fun createTabView(): View? {
        mTabView = layoutInflater.inflate(R.layout.layout_type_merchant_tab,null)
        mTypeSelectedTextView = mTabView.findViewById(R.id.mTypeSelectedTextView)
        mTypeSelectedTextView.setOnClickListener {
            mTypeDialog.showAsDropDown(mTabView)
        }
        mSortByNearByTextView = mTabView.findViewById(R.id.mSortByNearByTextView)
        mSortByNearByTextView.setOnClickListener {
            presenter.setSeqId(MerchantSort.sortByDistance)
            loading()
            onRefresh()
        }
        mSortByIntelligentTextView = mTabView.findViewById(R.id.mSortByIntelligentTextView)
        mSortByIntelligentTextView.setOnClickListener {
            presenter.setSeqId(MerchantSort.sortByDefault)
            loading()
            onRefresh()
        }
        mTabView.findViewById<View>(R.id.mSortByFilterTextView).setOnClickListener {
            mFilterDialog.show()
        }
        return mTabView
    }

    override fun refreshComplete() {
        // Ends the state started by loading() and completes the refresh view through the
        // completeRefresh extension.
        completeLoading()
        findViewById<SmartRefreshLayout>(R.id.mRefreshView).completeRefresh()
    }

    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<Merchant>) {
        // A refresh replaces the list so results from the previous sort or category are dropped,
        // while a later page is appended.
        if (refresh) adapter.clear()
        adapter.addAll(data)
    }

}
