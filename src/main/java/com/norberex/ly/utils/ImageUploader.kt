/*
 * Uploads local images to Qiniu in three steps: compress each into the app's image cache on an IO
 * thread, fetch an upload token through OKGoClient, then put the compressed files one at a time,
 * each completion starting the next. The listener gets the uploaded keys in order, or
 * onUploadError at the first failure in any step. The index i and the uploadImages list are
 * instance state reset for each batch, so overlapping batches on one uploader would reset each
 * other's progress.
 */
package com.norberex.ly.utils

import com.norberex.hd.Application
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.CommonService
import com.norberex.hd.bean.User
import com.lzy.okgo.model.Response
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.dalvanix.framework.common.ImageUtils
import com.dalvanix.okgogo.OKGoClient
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.File
import java.util.LinkedList
import java.util.Locale

class ImageUploader {

    /**
     * Position of the image being uploaded; the completion handler reads it to pick the file to
     * delete and the next one to send.
     */
    var i = 0
    val uploadImages = LinkedList<String>()

    interface OnUploadListener {
        fun onUploadComplete(images: List<String>)
        fun onUploadError()
    }

    fun upload(images: List<String>, listener: OnUploadListener) {
        compress(images, object : Observer<List<String>> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: List<String>) {
                loadQNToken(t, listener)
            }

            override fun onError(e: Throwable) {
                listener.onUploadError()
            }
        })
    }

    private fun compress(images: List<String>, observer: Observer<List<String>>) {
        Observable.create<List<String>> { subscriber ->
            val dir = File(Application.instance.LOCAL_IMAGE_CACHE_PATH)
            if (!dir.exists()) {
                dir.mkdirs()
            }

            val imgs = LinkedList<String>()
            images.indices.forEach {
                val src = images[it]
                // Names come from the list index, e.g. the second image goes to upload_1.jpg, so
                // each batch overwrites the previous batch's files.
                val dst = File(Application.instance.LOCAL_IMAGE_CACHE_PATH, "upload_$it.jpg")
                if (!dst.exists()) {
                    dst.createNewFile()
                }
                val path = dst.absolutePath
                if (ImageUtils.compressAndSaveImage(src, path, 480, 800, 200)) {
                    imgs.add(path)
                } else {
                    // The first failed image ends the batch: onNext is never emitted, so no token
                    // is fetched and nothing uploads.
                    subscriber.onError(Exception("图片压缩失败!"))
                    return@create
                }
            }
            subscriber.onNext(imgs)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    private fun loadQNToken(images: List<String>, listener: OnUploadListener) {
        OKGoClient.create(CommonService::class.java)
                .qiniuToken
                .execute(object : JsonCallBack<BasicResult<String>>() {
                    override fun onSuccess(response: BasicResult<String>) {
                        uploadImages(images, response.data!!, listener)
                    }

                    override fun onError(response: Response<BasicResult<String>>?) {
                        listener.onUploadError()
                    }
                })
    }

    private fun uploadImages(images: List<String>, token: String, listener: OnUploadListener) {

        i = 0
        uploadImages.clear()
        // An empty list completes at once with no keys, without uploading anything.
        if (images.isEmpty()) {
            listener.onUploadComplete(uploadImages.toList())
            return
        }
        uploadImage(images[i], token, object : UpCompletionHandler {
            override fun complete(key: String, responseInfo: ResponseInfo, jsonObject: JSONObject?) {
                if (responseInfo.isOK) {
                    uploadImages.add(key)
                    File(images[i]).delete()
                    // Example with 3 images: successes at i = 0 and 1 advance i and pass this same
                    // handler on; at i = 2, equal to size - 1, the 3 keys are reported.
                    if (i == images.size - 1) {
                        // A copy, so that a later batch on this uploader leaves the caller's list as it was.
                        listener.onUploadComplete(uploadImages.toList())
                    } else {
                        uploadImage(images[++i], token, this)
                    }
                } else {
                    // A failed upload stops the chain; later images are not sent and keys already
                    // gathered are not reported.
                    listener.onUploadError()
                }
            }
        })
    }

    private fun uploadImage(path: String, token: String, handler: UpCompletionHandler) {
        // Built for each image; files over the 512 KiB put threshold go up in 256 KiB chunks.
        val config = Configuration.Builder()
                .chunkSize(256 * 1024)
                .putThreshhold(512 * 1024)
                .connectTimeout(10) // 秒
                .responseTimeout(60) // 秒
                // the upload host is a setting (hd.upload.url, "host:port"); unset, the SDK finds its zone itself
                .apply { System.getProperty("hd.upload.url")?.let { zone(FixedZone(arrayOf(it))) } }
                .build()
        val uploadManager = UploadManager(config)
        // The key is the current user's id and the time in milliseconds, e.g. 42_1234.png; the
        // handler receives it back and stores it.
        val key = String.format(Locale.getDefault(), "%s_%d.png",
                User.get()!!.id, System.currentTimeMillis())
        uploadManager.put(path, key, token, handler, null)
    }

}
