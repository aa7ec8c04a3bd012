/*
 * Uploads a local image in two steps and reports the outcome to the view. First the model fetches
 * an upload token; then that token and the stored path go to the model's Qiniu upload.
 * setUploadImagePath must be called before upload, because both the token-failure branch and the
 * upload read the stored path. The local file is deleted on every outcome.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.mvp.model.ImageUploadModel
import com.norberex.hd.mvp.view.ImageUploadView
import com.lzy.okgo.model.Response
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import org.json.JSONObject
import java.io.File

class ImageUploadPresenter(view: ImageUploadView) {
    private val mImageUploadView = view
    private val mImageUploadModel = ImageUploadModel()


    var key: Int = 0
    private var path: String? = null


    /**
     * 上传图片
     */
    fun upload() {
        // The view enters its loading state before the token request. Each later branch ends in
        // onImageUpload or onUploadFailed.
        mImageUploadView.loading()
        mImageUploadModel.loadQiNiuToken(object : JsonCallBack<BasicResult<String>>() {
            override fun onError(type: Int, e: Throwable?, response: Response<BasicResult<String>>?) {
                mImageUploadView.onUploadFailed()
                File(path).delete()
            }

            override fun onSuccess(result: BasicResult<String>) {
                // The token is the data field of the result, handed straight on to the upload
                // step.
                uploadImage(result.data)
            }
        })

    }

    fun uploadImage(token: String) {
        mImageUploadModel.uploadImage(path!!, token, object : UpCompletionHandler {
            override fun complete(key: String, responseInfo: ResponseInfo, jsonObject: JSONObject?) {
                if (responseInfo.isOK) {
                    // This key is the one the upload handler returns, and it shadows the class's
                    // own key property.
                    mImageUploadView.onImageUpload(key)
                    File(path).delete()
                } else {
                    File(path).delete()
                    mImageUploadView.onUploadFailed()
                }
            }
        })
    }

    /**
     * 设置上传的地址
     */
    fun setUploadImagePath(path: String) {
        this.path = path
    }

}
