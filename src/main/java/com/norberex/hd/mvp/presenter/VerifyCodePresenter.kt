/*
 * Validates a phone number and image code entered on a registration or password-reset screen, then
 * asks VerifyCodeModel for an image code or an SMS code. Messages go to the IView, while results
 * go to the RegisterVerifyCodeView: the fetched bitmap, or a notice that the SMS was sent. Each
 * method checks its input in a fixed order and returns before any request when a check fails, so
 * an empty or badly formed phone never reaches the model.
 */
package com.norberex.hd.mvp.presenter

import android.graphics.Bitmap
import com.norberex.hd.R
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.mvp.model.VerifyCodeModel
import com.norberex.hd.mvp.view.RegisterVerifyCodeView
import com.lzy.okgo.callback.BitmapCallback
import com.lzy.okgo.model.Response
import com.dalvanix.framework.common.StringUtils
import com.dalvanix.framework.mvp.IView

class VerifyCodePresenter(iview: IView, v: RegisterVerifyCodeView) {
    private val mVerifyCodeView: RegisterVerifyCodeView = v
    private val mIView: IView = iview
    /**
     * Created once in init and shared by every request this presenter makes.
     */
    private val mVerifyCodeModel: VerifyCodeModel

    init {
        mVerifyCodeModel = VerifyCodeModel()
    }

    fun updateRegisterImageVerifyCode(phone: String, key: String) {
        // Checks run in order: an empty phone shows the input hint, and a non-empty phone rejected
        // by StringUtils.isPhone shows the format error, so each call shows at most one message.
        if (phone.isEmpty()) {
            mIView.toastOrSnack(R.string.hint_input_phone_number)
            return
        }

        if (!StringUtils.isPhone(phone)) {
            mIView.toastOrSnack(R.string.toast_phone_error)
            return
        }

        mVerifyCodeModel.getImageVerifyCode(phone, key,
                object : BitmapCallback() {
                    override fun onSuccess(response: Response<Bitmap>) {
                        // Hands the response bitmap straight to the view; on failure the view is
                        // left alone and only a toast appears.
                        mVerifyCodeView.setImageVerifyCode(response.body())
                    }

                    override fun onError(response: Response<Bitmap>?) {
                        mIView.toastOrSnack(R.string.toast_load_image_verify_code_error)
                    }
                }
        )
    }

    /**
     * 注册手机发送验证码
     */
    fun sendPhoneVerifyCode(phone: String,
                            imageVerifyCode: String) {
        if (phone.isEmpty()) {
            mIView.toastOrSnack(R.string.hint_input_phone_number)
            return
        }

        if (!StringUtils.isPhone(phone)) {
            mIView.toastOrSnack(R.string.toast_phone_error)
            return
        }

        // The image code is only checked for being non-empty here.
        if (imageVerifyCode.isEmpty()) {
            mIView.toastOrSnack(R.string.toast_input_image_verify_code)
            return
        }

        mVerifyCodeModel.sendPhoneVerifyCode(phone,
                imageVerifyCode,
                object : JsonCallBack<BasicResult<String>>() {
                    // Shows the throwable's message as it is, so the text the user sees depends on
                    // what the callback puts into it.
                    override fun onError(type: Int, throwable: Throwable, response: Response<BasicResult<String>>) {
                        mIView.toastOrSnack(throwable.message)
                    }

                    override fun onSuccess(result: BasicResult<String>?) {
                        mIView.toastOrSnack(R.string.toast_verify_code_send_successful)
                        mVerifyCodeView.onPhoneVerifyCodeSendSuccessful()
                    }
                }
        )
    }

    /**
     * 忘记密码手机发送验证码
     */
    fun sendForgetPasswordPhoneVerifyCode(phone: String,
                                          imageVerifyCode: String) {
        if (phone.isEmpty()) {
            mIView.toastOrSnack(R.string.hint_input_phone_number)
            return
        }

        if (!StringUtils.isPhone(phone)) {
            mIView.toastOrSnack(R.string.toast_phone_error)
            return
        }

        if (imageVerifyCode.isEmpty()) {
            mIView.toastOrSnack(R.string.toast_input_image_verify_code)
            return
        }

        // Same checks and callbacks as sendPhoneVerifyCode and only the model method differs, so
        // both flows end in onPhoneVerifyCodeSendSuccessful.
        mVerifyCodeModel.sendForgetPasswordPhoneVerifyCode(phone,
                imageVerifyCode,
                object : JsonCallBack<BasicResult<String>>() {
                    override fun onError(type: Int, throwable: Throwable, response: Response<BasicResult<String>>) {
                        mIView.toastOrSnack(throwable.message)
                    }

                    override fun onSuccess(result: BasicResult<String>?) {
                        mIView.toastOrSnack(R.string.toast_verify_code_send_successful)
                        mVerifyCodeView.onPhoneVerifyCodeSendSuccessful()
                    }
                }
        )
    }
}
