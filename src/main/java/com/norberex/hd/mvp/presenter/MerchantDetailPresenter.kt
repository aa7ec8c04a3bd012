/*
 * Backs a merchant detail screen: it holds the current Merchant, refreshes it through
 * MerchantModel, toggles whether it is collected, and opens a share panel for its detail page.
 * loadDetail replaces merchant with the server copy and pushes its collect state. changeCollect
 * reads isCollect to choose between removing and adding a collection, then writes the new flag and
 * id back into merchant on success. isCollect is the one check that both paths and the view rely
 * on.
 */
package com.norberex.hd.mvp.presenter

import android.app.Activity
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.UserService
import com.norberex.hd.bean.Merchant
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.model.MerchantModel
import com.norberex.hd.mvp.view.MerchantDetailView
import com.lzy.okgo.model.Response
import com.dalvanix.okgogo.OKGoClient
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

class MerchantDetailPresenter(mv: MerchantDetailView, mch: Merchant) {
    private var mMerchantModel: MerchantModel
    private val mMerchantView: MerchantDetailView = mv

    /**
     * Starts as the merchant passed in and is swapped for the fetched one in loadDetail. Only this
     * class can reassign it.
     */
    var merchant: Merchant = mch
        private set

    init {
        mMerchantModel = MerchantModel()
    }

    /**
     * Returns an empty string when detailUrl is null.
     */
    fun getMerchantDetailUrl(): String = merchant.detailUrl ?: ""

    /**
     * True only when User.get() returns a user and the flag is positive. With no user it is false
     * even if the flag is 1.
     */
    fun isCollect(): Boolean = User.get() != null && merchant.colllectFlag > 0

    fun loadDetail() {
        mMerchantModel.getMerchantDetail(merchant.code, object : JsonCallBack<BasicResult<Merchant>>() {
            override fun onSuccess(result: BasicResult<Merchant>) {
                merchant = result.data
                // Collect state is pushed after the swap, so it reflects the server copy.
                mMerchantView.setCollect(isCollect())
            }

            override fun onError(type: Int, e: Throwable, response: Response<BasicResult<Merchant>>) {
                mMerchantView.toastOrSnack(e.message)
            }

            override fun onFinish() {
                mMerchantView.completeLoading()
            }

        })
    }

    fun changeCollect(onChangedListener: (isSuccess: Boolean) -> Unit) {
        if (isCollect()) {
            // Removes the collection by its stored id. On success the flag and id are cleared, so
            // isCollect turns false.
            OKGoClient.create(UserService::class.java)
                    .deleteCollection(merchant.colllectId)
                    .execute(object : JsonCallBack<BasicResult<String>>() {
                        override fun onSuccess(result: BasicResult<String>) {
                            merchant.colllectFlag = 0
                            merchant.colllectId = ""
                            // The listener is told before the view is updated.
                            onChangedListener(true)
                            mMerchantView.setCollect(false)
                        }

                        override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>) {
                            onChangedListener(false)
                            // On failure the view is set back to collected, which was the state
                            // before the attempt.
                            mMerchantView.setCollect(true)
                        }
                    })
        } else {
            OKGoClient.create(UserService::class.java)
                    .addCollection(1, merchant.code)
                    .execute(object : JsonCallBack<BasicResult<String>>() {
                        override fun onSuccess(result: BasicResult<String>) {
                            merchant.colllectFlag = 1
                            merchant.colllectId = result.data
                            onChangedListener(true)
                            mMerchantView.setCollect(true)
                        }

                        override fun onError(type: Int, e: Throwable, response: Response<BasicResult<String>>) {
                            onChangedListener(false)
                            // On failure the view returns to not collected.
                            mMerchantView.setCollect(false)
                        }
                    })
        }
    }

    fun share(act: Activity) {
        val web = UMWeb(merchant.detailUrl)
        // The thumbnail is built with the application context rather than the activity.
        web.setThumb(UMImage(act.applicationContext, merchant.pic))
        // Fixed description text, while the title comes from the merchant name.
        web.description = "这个小店还不错，快来看看吧!"
        web.title = merchant.name
        ShareAction(act)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(object : UMShareListener {
                    override fun onCancel(p0: SHARE_MEDIA?) {
                    }

                    override fun onResult(p0: SHARE_MEDIA?) {
                    }

                    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                    }

                    override fun onStart(p0: SHARE_MEDIA?) {
                    }

                })
                .open()
    }
}
