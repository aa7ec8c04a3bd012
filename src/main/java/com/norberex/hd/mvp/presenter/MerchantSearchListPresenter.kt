/*
 * Runs merchant keyword searches in pages for a generic ListView and records search terms in the
 * local search history. Unlike the category list, it never sends a category, and the keyword
 * defaults to an empty string rather than null. The page wrapper stored from the last success
 * drives the next page number.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.Application
import com.norberex.hd.activities.SearchActivity
import com.norberex.hd.api.BasicPagedListResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.bean.Merchant
import com.norberex.hd.mvp.model.MerchantModel
import com.norberex.hd.mvp.model.SearchModel
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.utils.PageUtil
import com.lzy.okgo.model.Response

class MerchantSearchListPresenter(v: ListView<Merchant>) {
    private var mMerchantModel = MerchantModel()
    private var mPagedInfo: BasicPagedListResult.ListWrapper<Merchant>? = null
    private val view: ListView<Merchant> = v
    private var keyword: String = ""
    private var seqId: String = "1"

    fun setSearchKeyword(keyword: String) {
        this.keyword = keyword
    }

    fun setSeqId(seqId: String) {
        this.seqId = seqId
    }

    fun saveSearchHistory(content: String) {
        val db = Application.instance.baseDatabase
        // The entry is tagged with SearchActivity.Type_Merchant_Search, and the database handle is
        // closed right after this single write.
        SearchModel().saveSearchHistory(db, SearchActivity.Type_Merchant_Search, content)
        db.close()
    }

    fun loadMerchant(refresh: Boolean) {
        // An empty string is passed in the category position, so results are filtered only by
        // keyword and seqId.
        mMerchantModel.getMerchantList(PageUtil.getPage(refresh, mPagedInfo), "", keyword, seqId, object : JsonCallBack<BasicPagedListResult<Merchant>>() {
            override fun onSuccess(result: BasicPagedListResult<Merchant>) {
                mPagedInfo = result.data
                view.setData(refresh, mPagedInfo!!.isLastPage, mPagedInfo!!.data)
                view.checkEmptyState()
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<Merchant>>?) {
                view.updateByThrowable(e)
            }

            override fun onFinish() {
                view.refreshComplete()
            }
        })
    }
}
