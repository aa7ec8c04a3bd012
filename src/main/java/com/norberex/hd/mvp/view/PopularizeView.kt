package com.norberex.hd.mvp.view

import android.graphics.Bitmap

import com.dalvanix.framework.mvp.IView

interface PopularizeView : IView{
    /**
     * Receives the user's name and the avatar URL in `logo` for display.
     */
    fun setUserInfo(name: String, logo: String)

    fun setPopularizeQRCode(qrCodeBitmap: Bitmap)

}
