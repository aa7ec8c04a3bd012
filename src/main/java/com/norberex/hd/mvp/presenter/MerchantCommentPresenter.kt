/*
 * Loads a merchant's comments page by page through MerchantModel, 20 per page, and passes each
 * page to a ListView. mPagedInfo keeps the latest page so that a non-refresh loadComment call can
 * get the following page from PageUtil. completeLoading is called after every request, success or
 * failure.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.api.BasicPagedListResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.bean.MerchantComment
import com.norberex.hd.mvp.model.MerchantModel
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.utils.PageUtil
import com.lzy.okgo.model.Response

class MerchantCommentPresenter(mv: ListView<MerchantComment>) {
    private var mMerchantModel: MerchantModel
    private val mMerchantView: ListView<MerchantComment> = mv

    private var mPagedInfo: BasicPagedListResult.ListWrapper<MerchantComment>? = null

    init {
        mMerchantModel = MerchantModel()
    }

    fun loadComment(refresh: Boolean, mchCode: String) {
        mMerchantModel.getComment(mchCode, PageUtil.getPage(refresh, mPagedInfo), 20,
                object : JsonCallBack<BasicPagedListResult<MerchantComment>>() {
                    override fun onSuccess(result: BasicPagedListResult<MerchantComment>) {
                        mPagedInfo = result.data
                        // The negation of isLastPage is passed, so the second argument is true
                        // while more pages remain.
                        mMerchantView.setData(refresh, !mPagedInfo!!.isLastPage, mPagedInfo!!.data)
                        mMerchantView.checkEmptyState()
                    }

                    override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<MerchantComment>>) {
                        // Shows the error message first, then lets the view update its state from
                        // the throwable.
                        mMerchantView.toastOrSnack(e.message)
                        mMerchantView.updateByThrowable(e)

                    }

                    override fun onFinish() {
                        mMerchantView.completeLoading()
                    }
                })
    }
}
