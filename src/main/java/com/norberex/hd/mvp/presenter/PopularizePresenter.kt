/*
 * Fetches a share link from the server, draws it as a QR code bitmap for the view, and opens a
 * share panel for that same link. The constructor sends the stored user's name and avatar to the
 * view straight away. loadPopularizeQRCode must succeed before share can do anything, since it is
 * what sets shareUrl. The generated bitmap is kept so destroy can recycle it when the screen goes
 * away.
 */
package com.norberex.hd.mvp.presenter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.norberex.hd.R
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.CommonService
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.view.PopularizeView
import com.lzy.okgo.model.Response
import com.dalvanix.okgogo.OKGoClient
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.util.Hashtable

class PopularizePresenter(v: PopularizeView) {

    private val view: PopularizeView = v
    /**
     * Set only by a successful loadPopularizeQRCode. While it is null, share shows an error toast
     * instead of opening the panel.
     */
    private var shareUrl: String? = null
    /**
     * Kept so destroy can recycle it. It is null before loading, when generation failed, or after
     * destroy.
     */
    private var qrCodeBitmap: Bitmap? = null

    init {
        val user = User.get()
        // Both a null name and an empty name fall back to the fixed label, so the view always
        // receives a non-empty name.
        if (user.idcardName != null && user.idcardName != "") {
            view.setUserInfo(user.idcardName!!, user.avatar)
        } else {
            view.setUserInfo("星禾会员", user.avatar)
        }
    }

    fun loadPopularizeQRCode() {
        view.loading()
        OKGoClient.create(CommonService::class.java)
                .qrCodeUrl
                .execute(object : JsonCallBack<BasicResult<HashMap<String, String>>>() {
                    override fun onError(type: Int, e: Throwable, response: Response<BasicResult<HashMap<String, String>>>?) {
                        view.toastOrSnack(e.message)
                    }

                    override fun onSuccess(result: BasicResult<HashMap<String, String>>) {
                        // The link is read from the "url" key of the returned map and kept for
                        // later use by share.
                        shareUrl = result.data["url"]
                        qrCodeBitmap = createQRCode(shareUrl!!)
                        // createQRCode returns null on any encoding or bitmap failure, so null
                        // here means the link could not be drawn.
                        if (qrCodeBitmap == null) {
                            view.toastOrSnack(R.string.toast_popularize_error)
                        } else {
                            view.setPopularizeQRCode(qrCodeBitmap!!)
                        }
                    }

                    override fun onFinish() {
                        // Hides the loading indicator once the request has ended, whether it
                        // succeeded or failed.
                        view.completeLoading()
                    }
                })
    }

    fun share() {
        if (shareUrl == null) {
            view.toastOrSnack(R.string.toast_popularize_share_error)
        } else {
            // The app's launcher icon serves as the thumbnail of the shared web card.
            val image = UMImage(view.getContext(), R.mipmap.ic_launcher)
            val web = UMWeb(shareUrl)
            web.setThumb(image)
            web.setDescription("欢迎关注")
            web.setTitle("和我一起加入星禾大家庭吧")
            // The view's context must be an Activity, or this cast throws ClassCastException.
            ShareAction(view.getContext() as Activity)
                    .withMedia(web)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(object : UMShareListener {
                        // The start of a share needs no feedback, so this callback is empty.
                        override fun onStart(shareMedia: SHARE_MEDIA) {}

                        override fun onResult(shareMedia: SHARE_MEDIA) {
                            view.toastOrSnack(R.string.toast_share_successful)
                        }

                        override fun onError(shareMedia: SHARE_MEDIA, throwable: Throwable) {
                            view.toastOrSnack(R.string.toast_share_fail)
                        }

                        override fun onCancel(shareMedia: SHARE_MEDIA) {
                            view.toastOrSnack(R.string.toast_share_cancel)
                        }
                    }).open()
        }
    }

    /**
     * Encodes the text as a 500 by 500 QR code with a UTF-8 character set hint, then copies it
     * pixel by pixel into a bitmap. Any exception thrown along the way makes it return null
     * instead of a bitmap.
     */
    private fun createQRCode(content: String): Bitmap? {
        try {
            val hst = Hashtable<EncodeHintType, String>()
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8")
            val writer = QRCodeWriter()
            val bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 500, 500, hst)
            val width = bitMatrix.width
            val height = bitMatrix.height
            // Pixels are stored row by row, so pixel (x, y) sits at y * width + x. For example,
            // x=3, y=2 in a 500-wide matrix lands at index 1003.
            val data = IntArray(width * height)
            for (y in 0 until height) {
                val offset = y * width
                for (x in 0 until width) {
                    data[offset + x] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            // RGB_565 uses two bytes per pixel and has no alpha channel, which is enough for black
            // and white modules.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            // The stride equals the width because data holds the rows back to back with no
            // padding.
            bitmap.setPixels(data, 0, width, 0, 0, width, height)
            return bitmap
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Recycles the QR bitmap and clears the field, so a second call finds null and does nothing.
     */
    fun destroy() {
        qrCodeBitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
                qrCodeBitmap = null
            }
        }
    }
}
