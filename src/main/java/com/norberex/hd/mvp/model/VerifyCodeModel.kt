/*
 * Wraps the verification-code requests of the user service: fetching an image code for a phone and
 * key, then sending a phone code for registration or for password recovery, both of which take the
 * image code the user typed. Each method builds a fresh service proxy and passes the caller's
 * callback straight to execute.
 */
package com.norberex.hd.mvp.model

import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.UserService
import com.lzy.okgo.callback.BitmapCallback
import com.dalvanix.okgogo.OKGoClient

/**
 * 发送验证码的MODEL
 */
class VerifyCodeModel {
    /**
     * 获取图片验证码
     */
    fun getImageVerifyCode(phone: String, key: String, callBack: BitmapCallback) {
        val service = OKGoClient.create(UserService::class.java)
        // The image comes back through a BitmapCallback rather than a JSON callback, so the caller
        // gets a decoded bitmap.
        service.getImageVerifyCode(phone, key)
                .execute(callBack)
    }

    /**
     * 发送注册验证码
     *
     * @param phone           手机号码
     * @param imageVerifyCode 图片验证码
     * @param callBack        回调
     */
    fun sendPhoneVerifyCode(phone: String, imageVerifyCode: String, callBack: JsonCallBack<BasicResult<String>>) {
        val service = OKGoClient.create(UserService::class.java)
        service.sendRegistrationVerifyCode(phone, imageVerifyCode)
                .execute(callBack)
    }

    /**
     * 发送忘记密码的验证码
     *
     * @param phone           手机号码
     * @param imageVerifyCode 图片验证码
     * @param callBack        回调
     */
    fun sendForgetPasswordPhoneVerifyCode(phone: String, imageVerifyCode: String, callBack: JsonCallBack<BasicResult<String>>) {
        val service = OKGoClient.create(UserService::class.java)
        service.sendForgetPasswordVerifyCode(phone, imageVerifyCode)
                .execute(callBack)
    }
}
