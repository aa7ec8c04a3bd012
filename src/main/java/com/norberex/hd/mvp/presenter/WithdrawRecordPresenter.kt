/*
 * Loads the user's withdrawal records page by page into a ListView. The last page wrapper is kept
 * in mPagedInfo, and PageUtil uses it together with the refresh flag to pick the page to request.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.api.BasicPagedListResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.UserService
import com.norberex.hd.bean.WithdrawRecord
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.okgogo.OKGoClient

class WithdrawRecordPresenter(v: ListView<WithdrawRecord>) {
    private val view: ListView<WithdrawRecord> = v
    /**
     * Null until the first successful load, and each success replaces it.
     */
    private var mPagedInfo: BasicPagedListResult.ListWrapper<WithdrawRecord>? = null

    fun loadWithdrawRecord(refresh: Boolean) {
        OKGoClient.create(UserService::class.java)
                .getWithdrawRecord(PageUtil.getPage(refresh, mPagedInfo))
                .execute(object : JsonCallBack<BasicPagedListResult<WithdrawRecord>>() {

                    override fun onError(type: Int,
                                         throwable: Throwable,
                                         response: Response<BasicPagedListResult<WithdrawRecord>>?) {
                        view.toastOrSnack(throwable.message)
                        view.updateByThrowable(throwable)
                    }

                    // The refresh indicator is stopped here instead of in onSuccess and onError.
                    override fun onFinish() {
                        view.refreshComplete()
                    }

                    override fun onSuccess(result: BasicPagedListResult<WithdrawRecord>) {
                        mPagedInfo = result.data
                        // isLastPage from the same reply tells the list whether more pages remain.
                        view.setData(refresh, mPagedInfo!!.isLastPage, mPagedInfo!!.data)
                        view.checkEmptyState()
                    }
                })
    }
}
