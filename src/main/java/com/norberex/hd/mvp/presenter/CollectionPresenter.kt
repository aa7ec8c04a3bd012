/*
 * Drives a collection list view. Three loaders fetch merchant, commodity or store collections
 * through CollectionModel, and deleteCollect removes one entry. The loaders share one paged
 * wrapper and take their page from PageUtil.getPage with it. On success they store the new
 * wrapper, push the page to the view with a has-more flag and run the empty check. Errors show the
 * message and update the view, and each load ends with refreshComplete. Deletion wraps its request
 * in loading and completeLoading and reports the removed item through the listener.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.api.BasicPagedListResult
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.UserService
import com.norberex.hd.bean.Collection
import com.norberex.hd.bean.CommodityCollection
import com.norberex.hd.bean.MerchantCollection
import com.norberex.hd.bean.StoreCollection
import com.norberex.hd.mvp.view.ListView
import com.norberex.hd.utils.PageUtil
import com.lzy.okgo.model.Response
import com.dalvanix.okgogo.OKGoClient

class CollectionPresenter(v: ListView<Collection>) {
    /**
     * Star-typed so that any of the three result kinds can be stored here. A non-refresh load
     * pages from whichever list last succeeded, which is not necessarily the list being loaded.
     */
    private var mPagedInfo: BasicPagedListResult.ListWrapper<*>? = null
    private val view: ListView<Collection> = v
    private val model = CollectionModel()

    fun loadMerchantCollection(refresh: Boolean) {
        model.loadMerchantCollection(
            PageUtil.getPage(
                refresh,
                mPagedInfo
            ),
            object : JsonCallBack<BasicPagedListResult<MerchantCollection>>() {
                override fun onError(
                    type: Int,
                    e: Throwable,
                    response: Response<BasicPagedListResult<MerchantCollection>>
                ) {
                    // Shows the message first, then lets the view react to the error. The stored
                    // wrapper stays unchanged, so the next load pages from the same state.
                    view.toastOrSnack(e.message)
                    view.updateByThrowable(e)
                }

                override fun onSuccess(result: BasicPagedListResult<MerchantCollection>) {
                    mPagedInfo = result.data
                    // The items are read from result.data.data rather than from mPagedInfo,
                    // because the field is star-typed and the typed list is only available through
                    // the result.
                    view.setData(
                        refresh,
                        !mPagedInfo!!.isLastPage,
                        result.data.data
                    )
                    view.checkEmptyState()
                }

                override fun onFinish() {
                    view.refreshComplete()
                }
            })
    }

    fun loadCommodityCollection(refresh: Boolean) {
        model.loadCommodityCollection(
            PageUtil.getPage(
                refresh,
                mPagedInfo
            ),
            object : JsonCallBack<BasicPagedListResult<CommodityCollection>>() {
                override fun onError(
                    type: Int,
                    e: Throwable,
                    response: Response<BasicPagedListResult<CommodityCollection>>
                ) {
                    view.toastOrSnack(e.message)
                    view.updateByThrowable(e)
                }

                override fun onSuccess(result: BasicPagedListResult<CommodityCollection>) {
                    mPagedInfo = result.data
                    view.setData(
                        refresh,
                        !mPagedInfo!!.isLastPage,
                        result.data.data
                    )
                    view.checkEmptyState()
                }

                override fun onFinish() {
                    view.refreshComplete()
                }
            })
    }

    /**
     * Store collections are parsed as MerchantCollection, which matches
     * CollectionModel.loadStoreCollection.
     */
    fun loadStoreCollection(refresh: Boolean) {
        model.loadStoreCollection(
            PageUtil.getPage(
                refresh,
                mPagedInfo
            ),
            object : JsonCallBack<BasicPagedListResult<MerchantCollection>>() {
                override fun onError(
                    type: Int,
                    e: Throwable,
                    response: Response<BasicPagedListResult<MerchantCollection>>
                ) {
                    view.toastOrSnack(e.message)
                    view.updateByThrowable(e)
                }

                override fun onSuccess(result: BasicPagedListResult<MerchantCollection>) {
                    mPagedInfo = result.data
                    view.setData(
                        refresh,
                        !mPagedInfo!!.isLastPage,
                        result.data.data
                    )
                    view.checkEmptyState()
                }

                override fun onFinish() {
                    view.refreshComplete()
                }
            })
    }

    /**
     * listener receives the removed item only in onSuccess, so the caller removes it only after
     * the server accepts the deletion.
     */
    fun deleteCollect(data: Collection, listener: (Collection) -> Unit) {
        view.loading()
        OKGoClient.create(UserService::class.java).deleteCollection(data.id)
            .execute(object : JsonCallBack<BasicResult<String>>() {
                override fun onSuccess(result: BasicResult<String>?) {
                    // The toast is a fixed message, and the returned body is not read.
                    view.toastOrSnack("取消收藏成功!")
                    listener(data)
                }

                override fun onError(
                    type: Int,
                    e: Throwable,
                    response: Response<BasicResult<String>>?
                ) {
                    // On failure only the message is shown and listener is not called, so the
                    // caller's list keeps the item.
                    view.toastOrSnack(e.message)
                }

                override fun onFinish() {
                    // Pairs with view.loading() above, so the loading state ends when the request
                    // finishes.
                    view.completeLoading()
                }
            })
    }
}
