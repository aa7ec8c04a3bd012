/*
 * Loads the five sections of the mall home screen in parallel and tells MallView when all of them
 * have ended. refresh clears mRefreshState and starts the banner, category, flash-news, time-limit
 * and recommended-commodity requests. Each request's onFinish sets its own flag and runs the
 * completion check, so refreshComplete fires only when the last of the five ends. loadMore fetches
 * just the next recommended page and completes on flag 4 alone. A TimeLimitUtil countdown, wired
 * to the view in init, reports the time-limited offer until it ends or destroy stops it.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.api.BasicListResult
import com.norberex.hd.api.BasicPagedListResult
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.response.MallTimeLimitResponse
import com.norberex.hd.api.service.CommonService
import com.norberex.hd.api.service.MallService
import com.norberex.hd.bean.Banner
import com.norberex.hd.bean.Commodity
import com.norberex.hd.bean.CommodityType
import com.norberex.hd.bean.FlashNews
import com.norberex.hd.bean.Location
import com.norberex.hd.mvp.view.MallView
import com.norberex.hd.utils.PageUtil
import com.norberex.hd.utils.TimeLimitUtil
import com.lzy.okgo.model.Response
import com.dalvanix.okgogo.OKGoClient

class MallPresenter(v: MallView) {
    private val view: MallView = v

    /**
     * Paging state of the recommended-commodity list only. It is null before the first page
     * arrives.
     */
    private var mPagedInfo: BasicPagedListResult.ListWrapper<Commodity>? = null

    /**
     * Finished flags by index: 0 banner, 1 category, 2 flash news, 3 time-limit offer, 4
     * recommended commodities. Each flag is set in onFinish, so it turns true on failure as well
     * as on success.
     */
    private val mRefreshState = arrayOf(false, false, false, false, false)

    private val mTimeLimitUtil = TimeLimitUtil()

    init {
        mTimeLimitUtil.setTimeLitener(object : TimeLimitUtil.TimeListener {
            override fun onTimeUpdate(time: String) {
                view.setTimeLimitTimeRemaining(time)
            }

            override fun onTimeEnd() {
                view.setTimeLimitEnd()
            }
        })
    }

    /**
     * Stops the countdown that loadTimeLimitBut may have started.
     */
    fun destroy() {
        mTimeLimitUtil.stop()
    }


    fun refresh() {
        mRefreshState.forEachIndexed { index, _ ->
            mRefreshState[index] = false
        }

        loadBanner()
        loadCategory()
        loadFlashNews()
        loadTimeLimitBut()
        loadRecommendCommodity(true)
    }

    /**
     * Reports true while no page has loaded, so a load-more before the first result is treated as
     * having nothing further.
     */
    fun isLastPage(): Boolean = mPagedInfo?.isLastPage ?: true

    fun loadMore() {
        loadRecommendCommodity(false)
    }

    /**
     * With onlyLoadMore = false, every flag must be true. With onlyLoadMore = true, only flag 4 is
     * consulted.
     */
    private fun notifyRefreshCompleteWhileRefreshStateIsAllTrue(onlyLoadMore: Boolean) {
        var isALLTrue = true
        if (!onlyLoadMore) {
            mRefreshState.forEach {
                if (!it) {
                    isALLTrue = false
                    // The labelled return ends only this one lambda call, and the loop goes on. No
                    // later element sets isALLTrue back, though, so the result is false if any
                    // flag is false. For example, flags [true, true, false, true, true] leave it
                    // false, and refreshComplete is not called.
                    return@forEach
                }
            }
        } else {
            // On a load-more, loadRecommendCommodity's onFinish has just set flag 4, so this check
            // passes for that call.
            isALLTrue = mRefreshState[4]
        }
        if (isALLTrue) {
            view.refreshComplete()
        }

    }

    private fun loadBanner() {
        OKGoClient.create(CommonService::class.java)
                .getBanners(Location.get().searchCity, 4)
                .execute(object : JsonCallBack<BasicListResult<Banner>>() {
                    override fun onSuccess(result: BasicListResult<Banner>) {
                        view.setBanner(result.data)
                    }

                    // If a cached response is delivered, it is shown at once, and onSuccess may
                    // then replace it with fresh data.
                    override fun onCacheSuccess(response: Response<BasicListResult<Banner>>) {
                        view.setBanner(response.body().data)
                    }

                    // A failure leaves the banner currently shown. onFinish still sets the flag.
                    override fun onError(type: Int, e: Throwable?, response: Response<BasicListResult<Banner>>?) {
                    }

                    override fun onFinish() {
                        mRefreshState[0] = true
                        notifyRefreshCompleteWhileRefreshStateIsAllTrue(false)
                    }
                })
    }

    private fun loadCategory() {
        OKGoClient.create(MallService::class.java)
                .getCommodityType()
                .execute(object : JsonCallBack<BasicListResult<CommodityType>>() {
                    override fun onSuccess(response: BasicListResult<CommodityType>) {

                        view.setCategory(response.data)
                    }

                    override fun onFinish() {
                        mRefreshState[1] = true
                        notifyRefreshCompleteWhileRefreshStateIsAllTrue(false)
                    }
                })
    }

    private fun loadFlashNews() {
        OKGoClient.create(MallService::class.java)
                .getFlashNewsTitle()
                .execute(object : JsonCallBack<BasicListResult<FlashNews>>() {
                    override fun onSuccess(response: BasicListResult<FlashNews>) {
                        view.setFlashNews(response.data)
                    }

                    override fun onError(type: Int, e: Throwable?, response: Response<BasicListResult<FlashNews>>?) {
                        // On failure null is passed to the view instead of keeping the old titles.
                        view.setFlashNews(null)
                    }

                    override fun onFinish() {
                        mRefreshState[2] = true
                        notifyRefreshCompleteWhileRefreshStateIsAllTrue(false)
                    }

                })
    }

    private fun loadTimeLimitBut() {
        OKGoClient.create(MallService::class.java)
                .getTimeLimitCommodity()
                .execute(object : JsonCallBack<BasicResult<MallTimeLimitResponse>>() {
                    override fun onSuccess(response: BasicResult<MallTimeLimitResponse>) {
                        val endTime = response.data.activityEndTime
                        val sysTime = response.data.sysTime
                        val data = response.data.goodsList

                        // The offer counts as over when the server's current time is past the end
                        // time or no goods are listed. For example, endTime 1000 with sysTime 1200
                        // calls setTimeLimitEnd, and no countdown starts.
                        if (sysTime > endTime || data.isEmpty()) {
                            view.setTimeLimitEnd()
                            return
                        }

                        view.setTimeLimitData(data)
                        // Both times passed to the countdown come from the server response. No
                        // device clock is read here.
                        mTimeLimitUtil.start(
                                endTime,
                                sysTime)

                    }

                    override fun onFinish() {
                        mRefreshState[3] = true
                        notifyRefreshCompleteWhileRefreshStateIsAllTrue(false)
                    }
                })
    }

    private fun loadRecommendCommodity(refresh: Boolean) {
        OKGoClient.create(MallService::class.java)
                .getRecommendCommodity(PageUtil.getPage(refresh, mPagedInfo))
                .execute(object : JsonCallBack<BasicPagedListResult<Commodity>>() {
                    override fun onSuccess(response: BasicPagedListResult<Commodity>) {
                        // Keeps the newest page, so the next PageUtil.getPage call works from it.
                        mPagedInfo = response.data
                        view.setData(refresh, mPagedInfo!!.isLastPage, mPagedInfo!!.data)
                    }

                    override fun onFinish() {
                        mRefreshState[4] = true
                        // A refresh passes false, so completion waits for all five flags. A
                        // load-more passes true, so only this request's flag is checked.
                        notifyRefreshCompleteWhileRefreshStateIsAllTrue(!refresh)
                    }
                })
    }
}
