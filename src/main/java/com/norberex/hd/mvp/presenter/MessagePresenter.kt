/*
 * Loads the user's messages page by page into a ListView and marks single messages as read through
 * UserService. The view is passed in on each call rather than held, while the last page wrapper is
 * kept between calls for paging.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.api.BasicPagedListResult
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.UserService
import com.norberex.hd.bean.Message
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.okgogo.OKGoClient

class MessagePresenter {
    private var mPagedInfo: BasicPagedListResult.ListWrapper<Message>? = null

    fun loadMessage(view: ListView<Message>, refresh: Boolean) {
        OKGoClient.create(UserService::class.java).getMessages(PageUtil.getPage(refresh, mPagedInfo)).execute(object : JsonCallBack<BasicPagedListResult<Message>>() {
            override fun onSuccess(result: BasicPagedListResult<Message>) {
                mPagedInfo = result.data
                view.setData(refresh, mPagedInfo!!.isLastPage, mPagedInfo!!.data)
                view.checkEmptyState()
                // Both the success and error paths end with refreshComplete, because this callback
                // does not use onFinish.
                view.refreshComplete()
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<Message>>) {
                view.updateByThrowable(e)
                view.refreshComplete()
            }
        })
    }

    fun readMessage(id: String) {
        // The callback overrides nothing, so the outcome is left to JsonCallBack's defaults and
        // nothing is shown to the user.
        OKGoClient.create(UserService::class.java).readMessage(id).execute(object : JsonCallBack<BasicResult<String>>() {
        })
    }
}
