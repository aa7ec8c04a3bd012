/*
 * Loads pages of commodities into a ListView, either by filters (type, level, price range, flag,
 * sort) or by search key with sort. Both overloads share mPagedInfo, from which PageUtil.getPage
 * picks the page to request together with refresh. Calling one overload without refresh therefore
 * continues from the paging the other left. Each success stores the new wrapper, passes its data
 * and last-page flag to the view and asks for an empty-state check, and onFinish ends the refresh.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.api.BasicPagedListResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.MallService
import com.norberex.hd.bean.Commodity
import com.norberex.hd.bean.CommodityType
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.okgogo.OKGoClient

class CommodityListPresenter(private val view: ListView<Commodity>) {
    /**
     * Null before the first success; an error leaves the previous page info in place.
     */
    private var mPagedInfo: BasicPagedListResult.ListWrapper<Commodity>? = null //只需要用于分页请求的数据

    fun searchCommodity(refresh: Boolean, typeLeave: String, flag: String, sortFlag: Byte,
                        type: CommodityType?, minPrice: String?, maxPrice: String?) {
        // A missing type is sent as an empty id, while an empty flag string is sent as null.
        OKGoClient.create(MallService::class.java)
            .searchCommodities(null, if (type == null) "" else type.id, typeLeave,
                minPrice, maxPrice, sortFlag, if (flag == "") null else flag, PageUtil.getPage(refresh, mPagedInfo))
            .execute(object : JsonCallBack<BasicPagedListResult<Commodity>>() {
                override fun onSuccess(result: BasicPagedListResult<Commodity>) {
                    // This is stored before setData, so the next non-refresh call pages from this
                    // response.
                    mPagedInfo = result.data
                    view.setData(refresh, mPagedInfo!!.isLastPage,
                        mPagedInfo!!.data)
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

    /**
     * Keyword search shares mPagedInfo with the filter search, so refresh should be true when
     * switching between them.
     */
    fun searchCommodity(refresh: Boolean, sortFlag: Byte, searchKey: String) {
        OKGoClient.create(MallService::class.java)
            .searchCommodities(searchKey, sortFlag, PageUtil.getPage(refresh, mPagedInfo))
            .execute(object : JsonCallBack<BasicPagedListResult<Commodity>>() {
                override fun onSuccess(result: BasicPagedListResult<Commodity>) {
                    mPagedInfo = result.data
                    view.setData(refresh, mPagedInfo!!.isLastPage,
                        mPagedInfo!!.data)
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
