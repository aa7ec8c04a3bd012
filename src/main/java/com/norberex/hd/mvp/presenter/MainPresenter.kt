/*
 * Drives the home screen. A refresh fires four independent requests: banners, categories, hot
 * merchants and the first merchant page. Each request marks its own slot in mRefreshState from
 * onFinish, and the view hears that the refresh is complete only once all four slots are true. A
 * load-more reruns only the merchant search and reports as soon as slot 3 is set. The last network
 * page is kept in mPagedInfo, which drives both hasMoreData and the page PageUtil picks next.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.api.BasicListResult
import com.norberex.hd.api.BasicPagedListResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.MerchantService
import com.norberex.hd.bean.Banner
import com.norberex.hd.bean.Location
import com.norberex.hd.bean.Merchant
import com.norberex.hd.bean.MerchantCategory
import com.norberex.hd.mvp.model.MainModel
import com.norberex.hd.mvp.view.MainView
import com.norberex.hd.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.okgogo.OKGoClient

class MainPresenter(mainView: MainView) {

    /**
     * 主页的view,用于显示【今日热卖】/【特供商家】/【首页展示Banner】
     */
    private val mMainView: MainView = mainView
    /**
     * 商家以及商品的刷新标志，当refresh标志位完全变为ture,向view层反馈已刷新完毕
     */
    private val mRefreshState = arrayOf(false, false, false, false)
    /**
     * 对于mainMode的封装
     */
    private val mMainModel = MainModel()
    /**
     * 排序类型
     */
    var sortType: String = ""
    /**
     * 筛选类型
     */
    var filterType: String = ""
    /**
     * 筛选价格区间
     */
    var filterPriceArea: String = ""
    /**
     * 商家列表的分页信息
     */
    private var mPagedInfo: BasicPagedListResult.ListWrapper<Merchant>? = null


    fun startRefresh() {
        // All flags are cleared before the requests go out, so completion waits for this round.
        // Otherwise a true left over from an earlier round could let the first request to finish
        // trigger the notification early.
        mRefreshState.forEachIndexed { index, _ -> mRefreshState[index] = false }
        loadBanners()
        loadCommodityCategories()
        loadPopularMerchants()
        searchMerchant(true)//刷新默认加载第一页
    }

    /*重新加载商家数据*/
    fun reloadMerchant() {
        searchMerchant(true)
    }

    fun startLoadMore() {
        searchMerchant(false)
    }

    /**
     * Returns true only when a page has been loaded and that page is not the last one. Before any
     * page loads it returns false.
     */
    fun hasMoreData(): Boolean {
        return if (mPagedInfo != null) {
            !mPagedInfo!!.isLastPage
        } else {
            false
        }
    }

    /**
     * 通知向View层更新数据
     */
    private fun notifyRefreshCompleteWhileRefreshStateIsAllTrue(onlyLoadMore: Boolean) {
        // Trace of a refresh: after banners finish, the state is [true,false,false,false] and
        // nothing happens. When the last of the four finishes, all are true and the view is
        // notified once. For a load-more, only slot 3 counts, and it was set just before this
        // call.
        if ((!onlyLoadMore) and mRefreshState.all { it }) {
            mMainView.notifyRefreshOrLoadMoreComplete()
        } else if (onlyLoadMore and mRefreshState[3]) {
            mMainView.notifyRefreshOrLoadMoreComplete()
        }
    }

    /***
     * 从网络加载首页Banner
     */
    private fun loadBanners() {
        // Banners are requested for searchCity. Errors are ignored, but onFinish still marks slot
        // 0 so that the refresh can complete.
        mMainModel.getBanner(Location.get().searchCity, object : JsonCallBack<BasicListResult<Banner>>() {
            override fun onError(type: Int, e: Throwable?, response: Response<BasicListResult<Banner>>?) {

            }

            override fun onSuccess(result: BasicListResult<Banner>) {
                mMainView.setBannerData(result.data)
            }

            override fun onCacheSuccess(response: Response<BasicListResult<Banner>>) {
                mMainView.setBannerData(response.body().data)
            }

            override fun onFinish() {
                mRefreshState[0] = true
                notifyRefreshCompleteWhileRefreshStateIsAllTrue(false)
            }
        })
    }

    /***
     * 加载商品分类
     */
    private fun loadCommodityCategories() {
        // As with banners, a failure is silent and still marks its slot in onFinish.
        mMainModel.getCategory(object : JsonCallBack<BasicListResult<MerchantCategory>>() {
            override fun onError(type: Int, e: Throwable?, response: Response<BasicListResult<MerchantCategory>>?) {

            }

            override fun onSuccess(result: BasicListResult<MerchantCategory>) {
                mMainView.setCategories(result.data)
            }

            override fun onCacheSuccess(response: Response<BasicListResult<MerchantCategory>>) {
                mMainView.setCategories(response.body().data)
            }

            override fun onFinish() {
                mRefreshState[1] = true
                notifyRefreshCompleteWhileRefreshStateIsAllTrue(false)
            }
        })
    }

    /**
     * 加载今日推荐商家
     */
    private fun loadPopularMerchants() {
        val location: Location = Location.get()
        mMainModel.getHotMerchant(1, 4, location.searchCity, location.locationLongitudeString, location.locationLatitudeString,
                object : JsonCallBack<BasicListResult<Merchant>>() {
                    // Unlike banners and categories, a failure here is reported to the view, while
                    // slot 2 is still marked in onFinish.
                    override fun onError(type: Int, e: Throwable?, response: Response<BasicListResult<Merchant>>?) {
                        mMainView.setHotMerchantError()
                    }

                    override fun onSuccess(result: BasicListResult<Merchant>) {
                        mMainView.setHotMerchant(result.data)
                    }

                    override fun onCacheSuccess(response: Response<BasicListResult<Merchant>>) {
                        mMainView.setHotMerchant(response.body().data)
                    }

                    override fun onFinish() {
                        mRefreshState[2] = true
                        notifyRefreshCompleteWhileRefreshStateIsAllTrue(false)
                    }
                })

    }

    /***
     * 搜索商家
     */
    private fun searchMerchant(refresh: Boolean) {
        // PageUtil chooses the page from the refresh flag and mPagedInfo. This request uses
        // Location.get().city, while banners and hot merchants use searchCity.
        OKGoClient.create(MerchantService::class.java)
                .getMerchantList(PageUtil.getPage(refresh, mPagedInfo), "",
                        Location.get().city, "", "",
                        Location.get().locationLongitudeString, Location.get().locationLatitudeString,
                        sortType)
                .execute(object : JsonCallBack<BasicPagedListResult<Merchant>>() {
                    // On an error, mPagedInfo and the shown list are left untouched.
                    override fun onError(type: Int, e: Throwable?, response: Response<BasicPagedListResult<Merchant>>?) {
                    }

                    override fun onSuccess(result: BasicPagedListResult<Merchant>) {
                        // The whole wrapper is kept, so hasMoreData and the next getPage call see
                        // this page's paging info.
                        mPagedInfo = result.data
                        mMainView.setQualityMerchant(refresh, mPagedInfo!!.data)
                    }

                    override fun onCacheSuccess(response: Response<BasicPagedListResult<Merchant>>) {
                        // Cached data replaces the list on a refresh only, so a load-more keeps the
                        // pages shown and appends the network page; it does not update mPagedInfo.
                        if (refresh) mMainView.setQualityMerchant(true, response.body().data.data)
                    }

                    override fun onFinish() {
                        // The call passes !refresh, so a load-more reports on slot 3 alone while a
                        // refresh waits for all four slots.
                        mRefreshState[3] = true
                        notifyRefreshCompleteWhileRefreshStateIsAllTrue(!refresh)
                    }
                })
    }
}
