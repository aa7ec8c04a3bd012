/*
 * Declares callbacks for an image code delivered as a Bitmap and for a successful phone code send;
 * it does not extend IView.
 */
package com.norberex.hd.mvp.view

import android.graphics.Bitmap

interface RegisterVerifyCodeView{

    fun setImageVerifyCode(imageBitmap: Bitmap)

    fun onPhoneVerifyCodeSendSuccessful()
}
