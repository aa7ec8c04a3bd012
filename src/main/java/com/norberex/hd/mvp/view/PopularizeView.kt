package com.norberex.hd.mvp.view

import android.graphics.Bitmap

import com.dalvanix.framework.mvp.IView

interface PopularizeView : IView{
    /**
     * Receives the user's name and the text in `loge` for display.
     */
    fun setUserInfo(name: String, loge: String)

    fun setPopularizeQRCode(qrCodeBitmap: Bitmap)

}
