/*
 * Shows merchant search results for a keyword taken from the launching intent. The user can search
 * again, pick or clear a sort order, refresh, load more pages and open a merchant.
 * MerchantSearchListPresenter holds the keyword and sort id and is given this activity as its
 * ListView, whose callbacks fill or reset the adapter, stop the refresh and loading indicators,
 * and switch the condition layout. Each fresh load calls loading() first and then
 * loadMerchant(true), while load-more calls loadMerchant(false). Search terms are saved through
 * both presenters.
 */
package com.norberex.hd.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.activities.adapter.MerchantAdapter
import com.norberex.hd.activities.dialog.MerchantSearchFilterDialog
import com.norberex.hd.bean.Merchant
import com.norberex.hd.common.MerchantSort
import com.norberex.hd.mvp.presenter.MerchantSearchListPresenter
import com.norberex.hd.mvp.presenter.SearchPresenter
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.widgets.ConditionLayout
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.extension.getColorByRes
import kotlinx.android.synthetic.main.activity_merchant_search_result.*

class MerchantSearchResultActivity : BaseMvpActivity(), ListView<Merchant> {
    private val presenter = MerchantSearchListPresenter(this)
    // Built with no view and used here only to save merchant search history; it is released in
    // onDestroy.
    private val searchPresenter = SearchPresenter(null)
    private val adapter = MerchantAdapter()
    // Set in onCreate from the SearchKey extra, which startActivity below writes.
    private lateinit var mSearchKey: String
    // Assigned in onCreate. The listener passed to its constructor reads this field, which works
    // because the listener runs only on a click, after the assignment.
    private lateinit var mFilterDialog: MerchantSearchFilterDialog

    override fun onDestroy() {
        searchPresenter.destroy()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_search_result)
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.fitNavigationBar(mNavigationBar)
        mSearchKey = intent.getStringExtra("SearchKey")
        mSearchEditText.setText(mSearchKey)
        mSearchEditText.setSelection(mSearchEditText.text.length)
        // The text watcher is added further down, so it never sees the prefilled keyword, and the
        // clear button's first visibility has to be set here by hand.
        if (mSearchEditText.length() > 0) {
            mClearSearchTextButton.visibility = View.VISIBLE
        }
        // The first load searches with the keyword from the intent.
        presenter.setSearchKeyword(mSearchKey)
        mFilterDialog = MerchantSearchFilterDialog(this, View.OnClickListener {
            mFilterDialog.dismiss()
            val textView = it as TextView
            // The tab takes the tapped option's label and the All button goes back to the plain
            // colour, so only one of the two looks selected.
            mFilterTabTextView.text = textView.text
            mFilterTabTextView.setTextColor(getColorByRes(R.color.colorAccent))
            mAllButton.setTextColor(getColorByRes(R.color.title_text_color))
            var sortId = MerchantSort.sortByDefault
            // Ids other than the three listed keep the default sort; for example, tapping
            // mSortByNearByTextView sets sortByDistance.
            when (it.id) {
                R.id.mSortByIntelligentTextView -> sortId = MerchantSort.sortByDefault
                R.id.mSortByNearByTextView -> sortId = MerchantSort.sortByDistance
                R.id.mSortByMostPopularTextView -> sortId = MerchantSort.sortByPopurlar
            }
            // A new sort order reloads from the first page.
            loading()
            presenter.setSeqId(sortId)
            presenter.loadMerchant(true)
        })
        // 搜索词汇改变
        mSearchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (mSearchEditText.text.length == 0) {
                    mClearSearchTextButton.visibility = View.INVISIBLE
                } else {
                    mClearSearchTextButton.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
        // 执行搜索
        mSearchEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchButtonClick()
            }
            // Returns true for every action, so all editor actions count as handled, not only
            // search.
            return@setOnEditorActionListener true
        }
        // 清空文字
        mClearSearchTextButton.setOnClickListener {
            mSearchEditText.setText("")
        }
        // 搜索按钮
        mSearchButton.setOnClickListener {
            onSearchButtonClick()
        }
        // 不限商家类型
        mAllButton.setOnClickListener {
            // The reverse of the dialog listener: All is highlighted and the tab goes back to its
            // Filter label and plain colour.
            mAllButton.setTextColor(getColorByRes(R.color.colorAccent))
            mFilterTabTextView.setText(R.string.filter)
            mFilterTabTextView.setTextColor(getColorByRes(R.color.title_text_color))
            loading()
            // An empty seq id drops the sort chosen in the dialog before reloading from the first
            // page.
            presenter.setSeqId("")
            presenter.loadMerchant(true)
        }
        // 筛选菜单
        mFilterTabButton.setOnClickListener {
            mFilterDialog.showAsDropDown(mFilterTabButton)
        }
        mRefreshView.setEnableLoadmore(true)
        // More pages load only when the user pulls up; refresh passes true to start over and
        // load-more passes false to append.
        mRefreshView.setEnableAutoLoadmore(false)
        mRefreshView.setOnRefreshListener {
            presenter.loadMerchant(true)
        }
        mRefreshView.setOnLoadmoreListener {
            presenter.loadMerchant(false)
        }
        mListView.adapter = adapter
        mListView.setOnItemClickListener { _, _, position, _ ->
            val data: Merchant = adapter[position]
            MerchantDetailActivity.startActivity(this, data)
        }
        // Tapping the condition layout, such as an empty or error state, retries from the first
        // page.
        mConditionLayout.setOnClickListener {
            loading()
            presenter.loadMerchant(true)
        }
        loading()
        presenter.loadMerchant(true)
    }

    // Both finish calls run, so whichever gesture started the load is ended; completeLoading stops
    // the indicator started by loading().
    override fun refreshComplete() {
        mRefreshView.finishRefresh()
        mRefreshView.finishLoadmore()
        completeLoading()
    }

    // A refresh replaces the list and anything else appends. For example, 10 rows plus a load-more
    // of 10 gives 20, and a later refresh returning 10 gives 10 again. hasMore is not read here.
    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<Merchant>) {
        if (refresh) {
            adapter.clear()
        }
        adapter.addAll(data)
    }

    // Empty when the adapter holds no rows, otherwise Init so the list is shown.
    override fun checkEmptyState() {
        if (adapter.isEmpty()) {
            mConditionLayout.setCondition(ConditionLayout.Condition.Empty)
        } else {
            mConditionLayout.setCondition(ConditionLayout.Condition.Init)
        }
    }

    // With nothing listed, the throwable's state is shown; items that remain stay visible, with
    // the layout back to Init.
    override fun updateByThrowable(e: Throwable) {
        if (adapter.isEmpty()) {
            mConditionLayout.setConditionByThrowable(e)
        } else {
            mConditionLayout.setCondition(ConditionLayout.Condition.Init)
        }
    }

    // 执行搜索
    private fun onSearchButtonClick() {
        val searchContent = mSearchEditText.text.toString()
        // Only an exactly empty string is ignored; text made only of spaces is searched and saved
        // as it is.
        if (searchContent != "") {
            // The term is saved through both presenters, the second one under the merchant search
            // type, before the keyword is replaced and the first page reloaded.
            presenter.saveSearchHistory(searchContent)
            presenter.setSearchKeyword(searchContent)
            searchPresenter.saveSearchHistory(
                SearchActivity.Type_Merchant_Search,
                searchContent
            )
            loading()
            presenter.loadMerchant(true)
        }
    }

    companion object {
        fun startActivity(ctx: Context, searchKey: String) {
            // The keyword goes under SearchKey, the extra that onCreate reads.
            val intent = Intent(ctx.applicationContext, MerchantSearchResultActivity::class.java)
            intent.putExtra("SearchKey", searchKey)
            ctx.startActivity(intent)
        }
    }
}
