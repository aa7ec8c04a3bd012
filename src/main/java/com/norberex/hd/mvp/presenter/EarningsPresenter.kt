/*
 * Loads earnings records page by page into a ListView. mPagedInfo keeps the last page wrapper, and
 * PageUtil.getPage uses it with refresh to choose the next page. A success passes the data and
 * last-page flag to the view. An error both shows the message and hands the throwable to the view,
 * and onFinish ends the refresh.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.api.BasicPagedListResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.UserService
import com.norberex.hd.bean.Earnings
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.okgogo.OKGoClient

class EarningsPresenter(private val view: ListView<Earnings>) {
    /**
     * Null until the first success; failures do not change it.
     */
    private var mPagedInfo: BasicPagedListResult.ListWrapper<Earnings>? = null //只需要用于分页请求的数据

    fun loadEarningsRecord(refresh: Boolean) {
        val service = OKGoClient.create(UserService::class.java)
        service.getEarningsRecord(PageUtil.getPage(refresh, mPagedInfo))
            .execute(object : JsonCallBack<BasicPagedListResult<Earnings>>() {
                override fun onSuccess(result: BasicPagedListResult<Earnings>) {
                    mPagedInfo = result.data
                    view.setData(refresh, mPagedInfo!!.isLastPage,
                        mPagedInfo!!.data)
                    view.checkEmptyState()
                }

                override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<Earnings>>?) {
                    view.toastOrSnack(e.message)
                    view.updateByThrowable(e)
                }

                override fun onFinish() {
                    view.refreshComplete()
                }
            })
    }
}
