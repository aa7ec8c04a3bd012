/*
 * Loads merchants page by page for a list screen and pushes each page to MerchantListView. The
 * results are filtered by an optional category, a keyword and a sequence id. The setters only
 * store these filters, and they take effect on the next loadMerchant call. The page wrapper from
 * the last success is kept so that the next page number can be computed from it.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.api.BasicPagedListResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.bean.Merchant
import com.norberex.hd.bean.MerchantCategory
import com.norberex.hd.mvp.model.MerchantModel
import com.norberex.hd.mvp.view.MerchantListView
import com.norberex.hd.utils.PageUtil
import com.lzy.okgo.model.Response

class MerchantListPresenter(v: MerchantListView) {
    private var mMerchantModel = MerchantModel()
    private var mPagedInfo: BasicPagedListResult.ListWrapper<Merchant>? = null
    private val view: MerchantListView = v
    private var keyword: String? = null
    private var category: MerchantCategory? = null
    private var seqId: String = "1"

    fun setCategory(category: MerchantCategory) {
        this.category = category
    }

    fun setSearchKeyword(keyword: String) {
        this.keyword = keyword
    }

    fun setSeqId(seqId: String) {
        this.seqId = seqId
    }

    fun loadMerchant(refresh: Boolean) {
        // A null category is sent as an empty category name. The keyword may be null and is passed
        // through unchanged.
        mMerchantModel.getMerchantList(PageUtil.getPage(refresh, mPagedInfo), if (category == null) "" else category!!.name, keyword, seqId, object : JsonCallBack<BasicPagedListResult<Merchant>>() {
            override fun onSuccess(result: BasicPagedListResult<Merchant>) {
                // This is stored before the view update so that the next non-refresh call pages on
                // from this result.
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
