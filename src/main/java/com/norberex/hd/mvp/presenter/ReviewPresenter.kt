/*
 * Validates and submits a review of an order, uploading any attached images first. The public
 * review checks that both text and a star rating are present, then shows loading. It then either
 * calls the private review directly or first uploads the images and joins the returned strings
 * with commas. The private review picks the merchant or the mall endpoint by type. On success it
 * shows a message and finishes the Activity; on failure it hides loading and shows an error.
 */
package com.norberex.hd.mvp.presenter

import android.app.Activity
import com.norberex.hd.R
import com.norberex.hd.activities.OrderReviewActivity
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.MallService
import com.norberex.hd.api.service.MerchantService
import com.norberex.ly.utils.ImageUploader
import com.lzy.okgo.model.Response
import com.dalvanix.framework.mvp.IView
import com.dalvanix.okgogo.OKGoClient

class ReviewPresenter(v: IView) {

    private val view: IView = v

    /**
     * A star value of -1 means no rating was chosen. The content must be non-empty, although text
     * made only of whitespace still passes.
     */
    fun review(type: Int, id: String, content: String, images: List<String>, star: Int) {
        if (content == "") {
            view.toastOrSnack(R.string.toast_input_review_content)
        } else if (star == -1){
            view.toastOrSnack(R.string.toast_star_please)
        } else {
            view.loading()
            // With no images, the request is sent with an empty images string.
            if (images.isEmpty()) {
                review(type, id, content, "", star)
            } else {
                // Loading stays shown across both the upload and the request. Every failure path
                // calls completeLoading itself.
                ImageUploader().upload(images, object : ImageUploader.OnUploadListener {
                    override fun onUploadError() {
                        view.completeLoading()
                        view.toastOrSnack("评论失败，请稍后再试!")
                    }

                    override fun onUploadComplete(images: List<String>) {
                        // Appends each image followed by a comma, then removes the last comma. For
                        // example, [a.jpg, b.jpg] becomes "a.jpg,b.jpg".
                        val sbImages = StringBuilder()
                        for (image in images) {
                            sbImages.append(image).append(",")
                        }
                        // Guards the empty-list case, where there is no trailing comma to delete.
                        if (sbImages.isNotEmpty()) {
                            sbImages.deleteCharAt(sbImages.length - 1) // delete last ','
                        }
                        review(type, id, content, sbImages.toString(), star)
                    }
                })
            }
        }
    }

    private fun review(type: Int, id: String, content: String, images: String, star: Int) {
        // Any type other than type_Merchant is sent to MallService.
        if (type == OrderReviewActivity.type_Merchant) {
            OKGoClient.create(MerchantService::class.java)
                .review(
                    id,
                    content,
                    star,
                    images
                )
                .execute(object : JsonCallBack<BasicResult<String>>() {
                    // Loading is not hidden here because the screen is finished right after. The
                    // cast requires the view's context to be an Activity.
                    override fun onSuccess(result: BasicResult<String>?) {
                        view.toastOrSnack("评论成功!", true)
                        (view.getContext() as Activity).finish()
                    }

                    override fun onError(
                        type: Int,
                        e: Throwable?,
                        response: Response<BasicResult<String>>?
                    ) {
                        view.completeLoading()
                        view.toastOrSnack("评论失败，请稍后再试!")
                    }
                })
        } else {
            OKGoClient.create(MallService::class.java)
                .review(
                    id,
                    content,
                    star,
                    images
                )
                .execute(object : JsonCallBack<BasicResult<String>>() {
                    override fun onSuccess(result: BasicResult<String>?) {
                        view.toastOrSnack("评论成功!", true)
                        (view.getContext() as Activity).finish()
                    }

                    override fun onError(
                        type: Int,
                        e: Throwable?,
                        response: Response<BasicResult<String>>?
                    ) {
                        view.completeLoading()
                        view.toastOrSnack("评论失败，请稍后再试!")
                    }
                })
        }
    }
}
