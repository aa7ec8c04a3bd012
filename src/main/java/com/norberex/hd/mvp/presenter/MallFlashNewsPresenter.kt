/*
 * Drives a flash-news screen by fetching banners first and then a paged list of news, pushing each
 * result into MallFlashNewsView. loadBanner shows the loading state, and its onFinish always
 * starts a first-page loadFlashNews, so the news request begins only after the banner request
 * ends, whether it succeeded or failed. mPagedInfo is the only state kept between calls, and
 * loadFlashNews(false) relies on it to ask for a later page.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.api.BasicListResult
import com.norberex.hd.api.BasicPagedListResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.CommonService
import com.norberex.hd.api.service.MallService
import com.norberex.hd.bean.Banner
import com.norberex.hd.bean.FlashNews
import com.norberex.hd.mvp.view.MallFlashNewsView
import com.norberex.hd.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.okgogo.OKGoClient
import java.util.LinkedList

class MallFlashNewsPresenter(v: MallFlashNewsView) {
    private val view: MallFlashNewsView = v

    /**
     * Latest page wrapper from the server. It is null until the first successful load, and it is
     * handed to PageUtil.getPage to work out which page to request.
     */
    private var mPagedInfo: BasicPagedListResult.ListWrapper<FlashNews>? = null

    fun loadBanner() {
        view.loading()
        OKGoClient.create(CommonService::class.java)
                .getBanners(null, 5)
                .execute(object : JsonCallBack<BasicListResult<Banner>>() {
                    override fun onSuccess(result: BasicListResult<Banner>) {
                        view.setBanner(result.data)
                    }

                    override fun onError(type: Int, e: Throwable, response: Response<BasicListResult<Banner>>) {
                        // On failure an empty list is set, so the banner area is emptied rather
                        // than left with old items.
                        view.setBanner(LinkedList<Banner>())
                    }

                    override fun onFinish() {
                        loadFlashNews()
                    }
                })
    }

    fun loadFlashNews(refresh: Boolean = true) {
        OKGoClient.create(MallService::class.java)
                .getFlashNews(PageUtil.getPage(refresh, mPagedInfo))
                .execute(object : JsonCallBack<BasicPagedListResult<FlashNews>>() {
                    override fun onSuccess(response: BasicPagedListResult<FlashNews>) {
                        mPagedInfo = response.data
                        // The stored wrapper is read back here, so the view receives this
                        // response's last-page flag and items.
                        view.setData(refresh, mPagedInfo!!.isLastPage, mPagedInfo!!.data)
                        view.checkEmptyState()
                    }

                    override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<FlashNews>>?) {
                        view.updateByThrowable(e)
                    }

                    override fun onFinish() {
                        // Runs after success or error, so the refresh indicator always stops.
                        view.refreshComplete()
                    }

                })
    }
}
