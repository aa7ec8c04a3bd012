/*
 * Wraps the two steps of a Qiniu image upload: loadQiNiuToken asks the common service for an
 * upload token and reports it through the JSON callback, then uploadImage sends a local file using
 * that token. The caller must fetch the token first and pass it in. The model keeps no state
 * between calls, and each upload builds a fresh configuration and UploadManager.
 */
package com.norberex.hd.mvp.model

import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.CommonService
import com.norberex.hd.bean.User
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.dalvanix.okgogo.OKGoClient

import java.util.Locale

class ImageUploadModel {
    fun loadQiNiuToken(callBack: JsonCallBack<BasicResult<String>>) {
        OKGoClient.create(CommonService::class.java).qiniuToken
                .execute(callBack)
    }

    fun uploadImage(path: String, token: String, callback: UpCompletionHandler) {
        // Files above 512 KB are sent in 256 KB chunks, and smaller files go up in a single
        // request.
        val config = Configuration.Builder()
                .chunkSize(256 * 1024)
                .putThreshhold(512 * 1024)
                .connectTimeout(10)  //秒
                .responseTimeout(60) //秒
                // the upload host is a setting (hd.upload.url, "host:port"); unset, the SDK finds its zone itself
                .apply { System.getProperty("hd.upload.url")?.let { zone(FixedZone(arrayOf(it))) } }
                .build()
        val uploadManager = UploadManager(config)

        // The object key is the current user id plus the millisecond clock, e.g. user 42 gives
        // 42_<millis>.png, so repeated uploads by one user get distinct keys.
        val portraitName = String.format(Locale.getDefault(), "%s_%d.png", User.get().id,
                System.currentTimeMillis())
        // Success or failure is reported only through the completion handler.
        uploadManager.put(path, portraitName, token, callback, UploadOptions(null, null, false, null, null))
    }
}
