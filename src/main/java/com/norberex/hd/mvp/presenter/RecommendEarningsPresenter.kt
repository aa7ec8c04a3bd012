/*
 * Loads three lists for the recommendation screens: paged earnings, recommended merchants and
 * recommended members. Each result goes to the ListView passed in with that call. Only earnings is
 * paged: the latest paging info is kept in mPagedInfo and given to PageUtil.getPage to choose the
 * page to request, so the state belongs to one earnings list. The merchant and member lists each
 * arrive in one response and always report that no more data follows. Every request ends by
 * telling its view that the refresh is complete.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.api.BasicListResult
import com.norberex.hd.api.BasicPagedListResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.UserService
import com.norberex.hd.bean.Earnings
import com.norberex.hd.bean.RecommendEarnings
import com.norberex.hd.bean.RecommendMerchantOrMember
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.okgogo.OKGoClient

class RecommendEarningsPresenter {

    /**
     * Paging info from the latest earnings response. It stays null until the first success, and a
     * failed request leaves the previous value in place.
     */
    private var mPagedInfo: BasicPagedListResult.ListWrapper<*>? = null

    fun loadRecommendEarnings(refresh: Boolean, view: ListView<Earnings>) {
        OKGoClient.create(UserService::class.java)
            .getRecommendEarnings(
                PageUtil.getPage(refresh, mPagedInfo)
            )
            .execute(object : JsonCallBack<BasicPagedListResult<RecommendEarnings>>() {
                override fun onError(
                    type: Int,
                    e: Throwable,
                    response: Response<BasicPagedListResult<RecommendEarnings>>?
                ) {
                    view.updateByThrowable(e)
                }

                override fun onSuccess(result: BasicPagedListResult<RecommendEarnings>) {
                    mPagedInfo = result.data
                    // hasMore is the negation of isLastPage, so the view keeps offering more items
                    // until the server marks the last page.
                    view.setData(refresh, !mPagedInfo!!.isLastPage, result.data.data)
                    // Runs after setData, so the empty state reflects the list just set.
                    view.checkEmptyState()
                }

                override fun onFinish() {
                    super.onFinish()
                    view.refreshComplete()
                }
            })
    }

    fun loadRecommendMerchant(refresh: Boolean, view: ListView<RecommendMerchantOrMember>) {
        OKGoClient.create(UserService::class.java)
            .getRecommendMch()
            .execute(object : JsonCallBack<BasicListResult<RecommendMerchantOrMember>>() {
                override fun onError(
                    type: Int,
                    e: Throwable,
                    response: Response<BasicListResult<RecommendMerchantOrMember>>?
                ) {
                    view.updateByThrowable(e)
                }

                override fun onSuccess(result: BasicListResult<RecommendMerchantOrMember>) {
                    // The whole list arrives in one response, so hasMore is passed as false.
                    view.setData(refresh, false, result.data)
                    view.checkEmptyState()
                }

                override fun onFinish() {
                    super.onFinish()
                    view.refreshComplete()
                }
            })
    }

    fun loadRecommendMember(refresh: Boolean, view: ListView<RecommendMerchantOrMember>) {
        OKGoClient.create(UserService::class.java)
            .getRecommendUser()
            .execute(object : JsonCallBack<BasicListResult<RecommendMerchantOrMember>>() {
                override fun onError(
                    type: Int,
                    e: Throwable,
                    response: Response<BasicListResult<RecommendMerchantOrMember>>?
                ) {
                    view.updateByThrowable(e)
                }

                override fun onSuccess(result: BasicListResult<RecommendMerchantOrMember>) {
                    view.setData(refresh, false, result.data)
                    view.checkEmptyState()
                }

                // Ends the view's refresh state after either success or error.
                override fun onFinish() {
                    view.refreshComplete()
                }
            })
    }
}
