/*
 * Backs a commodity detail screen by holding one commodity and reporting network results to the
 * view. setCommodity must run before any other method. loadCommodityDetail then replaces the
 * commodity with the server copy, and when that request ends it preloads specs through
 * loadSpec(-1). The specs list is cached, so later loadSpec calls with a real type are answered
 * without a request. Collection state lives in the commodity's colllectFlag and collectId, which
 * changeCollect updates only after the server succeeds.
 */
package com.norberex.hd.mvp.presenter

import android.app.Activity
import com.norberex.hd.R
import com.norberex.hd.api.BasicListResult
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.MallService
import com.norberex.hd.api.service.UserService
import com.norberex.hd.bean.Commodity
import com.norberex.hd.bean.CommodityInShoppingCar
import com.norberex.hd.bean.CommodityPriceGroup
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.view.CommodityDetailView
import com.lzy.okgo.model.Response
import com.dalvanix.okgogo.OKGoClient
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

class CommodityDetailPresenter(private val view: CommodityDetailView) {
    /**
     * Declared lateinit and read by every method, so calling anything before setCommodity throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var commodity: Commodity
    /**
     * Stays null until the first successful spec request. Nothing clears it afterwards, so the
     * presenter fetches specs at most once after a success.
     */
    private var specs: List<Commodity.GoodsSpecWrapper>? = null

    fun setCommodity(commodity: Commodity) {
        this.commodity = commodity
    }

    /**
     * With no signed-in user this is false whatever the flag says; any nonzero flag counts as
     * collected.
     */
    fun isCollect() = User.get() != null && commodity.colllectFlag != 0

    fun getCommodity(): Commodity = commodity

    fun loadCommodityDetail() {
        OKGoClient.create(MallService::class.java).getCommodityDetail(commodity.id)
            .retryCount(2)
            .execute(object : JsonCallBack<BasicResult<Commodity>>() {
                override fun onSuccess(response: Response<BasicResult<Commodity>>?,
                                       result: BasicResult<Commodity>) {
                    val bean = result.data
                    // The server copy's price and detailUrl are overwritten with the values from
                    // the commodity passed to setCommodity; share later reads detailUrl from this
                    // merged object.
                    bean.price = commodity.price
                    bean.detailUrl = commodity.detailUrl
                    // The commodity is replaced before isCollect runs, so the view shows the
                    // server's collect flag.
                    commodity = bean
                    view.setCollect(isCollect())
                    // Only the value 1 switches the view to group-price mode; any other value
                    // leaves it unchanged.
                    if (bean.groupPriceFlag == 1) {
                        view.setIsGroupPriceCommodity()
                    }
                }

                override fun onError(type: Int,
                                     e: Throwable, response: Response<BasicResult<Commodity>>?) {
                    view.toastOrSnack(e.message)
                }

                // Preloads specs with -1, so no loading indicator is shown and onSpecLoad is not
                // called.
                override fun onFinish() {
                    loadSpec(-1)
                }
            })
    }

    /**
     * Type -1 is a silent preload. Any other type shows loading and passes the specs to
     * onSpecLoad. For example, loadSpec(1) after a successful preload calls loading, then
     * onSpecLoad(1, cached specs), then completeLoading, and sends no request.
     */
    fun loadSpec(type: Int) {
        if (type != -1) {
            view.loading()
        }
        // The cached path calls completeLoading even for -1, where loading was never shown.
        if (specs != null) {
            if (type != -1) view.onSpecLoad(type, specs!!)
            view.completeLoading()
            return
        }

        OKGoClient.create(MallService::class.java).getCommoditySpecs(commodity.id)
            .execute(object : JsonCallBack<BasicListResult<Commodity.GoodsSpecWrapper>>() {
                override fun onSuccess(result: BasicListResult<Commodity.GoodsSpecWrapper>) {
                    // The list is cached before the view is notified, so a second call takes the
                    // cached path.
                    specs = result.data
                    if (type != -1) {
                        view.completeLoading()
                        view.onSpecLoad(type, specs!!)
                    }
                    view.completeLoading()
                }

                override fun onError(errorType: Int,
                                     e: Throwable, response: Response<BasicListResult<Commodity.GoodsSpecWrapper>>) {
                    // On error specs stays null, so the next loadSpec call sends the request
                    // again.
                    view.toastOrSnack(e.message)
                    view.completeLoading()
                }

            })
    }

    fun share(act: Activity) {
        // The share card uses coverImage as the thumbnail, detailUrl as the link and name as the
        // title. Only the two WEIXIN targets are offered.
        val image = UMImage(act.applicationContext, commodity.coverImage)
        val web = UMWeb(commodity.detailUrl)
        web.setThumb(image)
        web.setDescription(view.context.getString(R.string.commodity_share_description))
        web.setTitle(commodity.name)
        ShareAction(act)
            .withMedia(web)
            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
            .setCallback(object : UMShareListener {
                override fun onStart(share_media: SHARE_MEDIA) {}

                override fun onResult(share_media: SHARE_MEDIA) {
                    view.toastOrSnack(R.string.toast_share_successful)
                }

                override fun onCancel(share_media: SHARE_MEDIA) {
                    view.toastOrSnack(R.string.toast_share_cancel)
                }

                override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                    view.toastOrSnack(R.string.toast_share_fail)
                }

            }).open()
    }

    /**
     * Chooses delete or add from isCollect. The listener gets true or false, and on error the view
     * is set back to the state before the tap.
     */
    fun changeCollect(onChangedListener: (success: Boolean) -> Unit) {
        if (isCollect()) {
            // Deletes by collectId, which comes from the detail response or from an earlier
            // successful add.
            OKGoClient.create(UserService::class.java).deleteCollection(commodity.collectId)
                .execute(object : JsonCallBack<BasicResult<Int>>() {
                    override fun onSuccess(result: BasicResult<Int>) {
                        // With the flag reset, the next changeCollect call takes the add branch.
                        commodity.colllectFlag = 0
                        onChangedListener(true)
                        view.setCollect(false)
                    }

                    override fun onError(type: Int,
                                         e: Throwable, response: Response<BasicResult<Int>>) {
                        onChangedListener(false)
                        view.setCollect(true)
                    }
                })
        } else {
            // With no signed-in user isCollect is false, so this branch is taken.
            OKGoClient.create(UserService::class.java).addCollection(2, commodity.id)
                .execute(object : JsonCallBack<BasicResult<String>>() {
                    override fun onSuccess(result: BasicResult<String>) {
                        commodity.colllectFlag = 1
                        // The returned id is stored so that a later delete can use it.
                        commodity.collectId = result.data
                        onChangedListener(true)
                        view.setCollect(true)
                    }

                    override fun onError(type: Int,
                                         e: Throwable, response: Response<BasicResult<String>>) {
                        onChangedListener(false)
                        view.setCollect(false)
                    }
                })

        }
    }

    /**
     * Requests the price groups for the cart entry's commodity and price id, then hands the entry
     * and the list to the view. An error only shows a message.
     */
    fun loadPriceGroup(shoppingCar: CommodityInShoppingCar) {
        val priceid = shoppingCar.priceid
        val commodityId = shoppingCar.commodityId
        OKGoClient.create(MallService::class.java).getPriceGroup(commodityId, priceid)
            .execute(object : JsonCallBack<BasicListResult<CommodityPriceGroup>>() {
                override fun onSuccess(result: BasicListResult<CommodityPriceGroup>) {
                    view.showPriceGroupSelector(shoppingCar, result.data)
                }

                override fun onError(type: Int,
                                     e: Throwable,
                                     response: Response<BasicListResult<CommodityPriceGroup>>) {
                    view.toastOrSnack(e.message)
                }

            })
    }
}
