/*
 * Loads the brand screen's data through OKGoClient: a banner request whose finish starts the first
 * brand page, a paged brand list, and a paged commodity list for one brand. Each list request gets
 * its page from PageUtil.getPage, using the refresh flag and the wrapper kept from the previous
 * success. Those stored wrappers are the only state carried between calls. On success the page
 * goes to the view through setData and then checkEmptyState. Errors go to updateByThrowable, and
 * each list request ends with refreshComplete.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.api.BasicListResult
import com.norberex.hd.api.BasicPagedListResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.CommonService
import com.norberex.hd.api.service.MallService
import com.norberex.hd.bean.Banner
import com.norberex.hd.bean.Brand
import com.norberex.hd.bean.Commodity
import com.norberex.hd.mvp.view.BrandView
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.okgogo.OKGoClient

import java.util.LinkedList

class BrandPresenter {
    /**
     * Holds the last brand page wrapper. It is null until the first success and is left unchanged
     * on error, so a retry pages from the same state.
     */
    private var mBrandPagedInfo: BasicPagedListResult.ListWrapper<Brand>? = null
    /**
     * One wrapper is shared across every brand, search key and sort flag, so a non-refresh call
     * pages from the last commodity result, whichever brand it came from.
     */
    private var mBrandCommodityPagedInfo: BasicPagedListResult.ListWrapper<Commodity>? = null
    fun loadBrandBanner(view: BrandView) {
        OKGoClient.create(CommonService::class.java)
            .getBanners(null, 6)
            .execute(object : JsonCallBack<BasicListResult<Banner>>() {
                override fun onSuccess(result: BasicListResult<Banner>) {
                    view.setBanner(result.data)
                }

                // On failure the view receives an empty list instead of banners, so setBanner
                // still gets a non-null list.
                override fun onError(type: Int, e: Throwable, response: Response<BasicListResult<Banner>>) {
                    view.setBanner(LinkedList<Banner>())
                }

                // Starting the first brand page here means the brand list is requested only after
                // the banner request has finished.
                override fun onFinish() {
                    loadBrand(true, view)
                }
            })

    }

    fun loadBrand(refresh: Boolean = true, view: BrandView) {
        OKGoClient.create(MallService::class.java)
            .getBrand(PageUtil.getPage(refresh, mBrandPagedInfo))
            .execute(object : JsonCallBack<BasicPagedListResult<Brand>>() {
                override fun onSuccess(response: BasicPagedListResult<Brand>) {
                    mBrandPagedInfo = response.data
                    // hasMore is the negation of isLastPage, as in the collection loaders.
                    view.setData(refresh, !mBrandPagedInfo!!.isLastPage, mBrandPagedInfo!!.data)
                    // This runs after setData so that the empty check sees the list that was just
                    // applied.
                    view.checkEmptyState()
                }

                override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<Brand>>?) {
                    view.updateByThrowable(e)
                }

                override fun onFinish() {
                    view.refreshComplete()
                }
            })
    }

    fun loadBrandCommodity(
        refresh: Boolean = true,
        view: ListView<Commodity>,
        brand: Brand,
        searchKey: String,
        sortFlag: Byte
    ) {
        // brand.id, the search key and the sort flag narrow the list. The page number comes from
        // the shared commodity wrapper.
        OKGoClient.create(MallService::class.java)
            .getBrandCommodity(brand.id, searchKey, sortFlag, "", 1,PageUtil.getPage(refresh, mBrandCommodityPagedInfo))
            .execute(object : JsonCallBack<BasicPagedListResult<Commodity>>() {
                override fun onSuccess(response: BasicPagedListResult<Commodity>) {
                    mBrandCommodityPagedInfo = response.data
                    view.setData(
                        refresh,
                        !mBrandCommodityPagedInfo!!.isLastPage,
                        mBrandCommodityPagedInfo!!.data
                    )
                    view.checkEmptyState()
                }

                override fun onError(type: Int, e: Throwable, response: Response<BasicPagedListResult<Commodity>>?) {
                    view.updateByThrowable(e)
                }

                override fun onFinish() {
                    view.refreshComplete()
                }
            })
    }

}
