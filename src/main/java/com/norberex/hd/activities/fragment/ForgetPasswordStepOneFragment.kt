/*
 * Runs the first step of password recovery: the user types a phone number, fetches an image code
 * and asks for an SMS code through VerifyCodePresenter, which answers through the
 * RegisterVerifyCodeView callbacks. A successful send starts a 60-second countdown that lives in
 * the send button's tag and is moved on by a runnable that reposts itself. onDestroy cancels that
 * runnable and recycles the captcha bitmap.
 */
package com.norberex.hd.activities.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.mvp.presenter.VerifyCodePresenter
import com.norberex.hd.mvp.view.RegisterVerifyCodeView
import com.dalvanix.framework.common.StringUtils
import com.dalvanix.framework.context.BasicSupportFragment
import kotlinx.android.synthetic.main.fragment_forget_password_step_one.*

class ForgetPasswordStepOneFragment : BasicSupportFragment(), RegisterVerifyCodeView {

    // Created in init, so no load request can run before onActivityCreated.
    private lateinit var mVerifyCodePresenter: VerifyCodePresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forget_password_step_one, container!!, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {
        // The cast requires the host activity to be a BaseMvpActivity.
        mVerifyCodePresenter = VerifyCodePresenter(activity as BaseMvpActivity, this)

        mPhoneEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Checked after every edit, so clearing or breaking the number hides the tick
                // again.
                if (StringUtils.isPhone(mPhoneEditText.text.toString())) {
                    mPhoneInputCorrectImageView.visibility = View.VISIBLE
                } else {
                    mPhoneInputCorrectImageView.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        // The image code is fetched only the first time the field gains focus; once a bitmap has
        // arrived, only a tap on the image refreshes it.
        mImageVerifyCodeEditText.setOnFocusChangeListener { _, focus ->
            if (focus) {
                if (mImageVerifyCodeBitmap == null) {
                    loadImageVerifyCode()
                }
            }
        }

        mImageVerifyCodeImageView.setOnClickListener {
            loadImageVerifyCode()
        }

        mPhoneVerifyCodeImageView.setOnClickListener {
            loadPhoneVerifyCode()
        }
    }

    // Countdown tick: decrements the seconds kept in the tag and reposts itself each second.
    // Starting from 60, the first tick shows 59s, and the tick that reaches 0 restores the send
    // label and click listener.
    private val runnable = object : Runnable {
        override fun run() {
            if (mPhoneVerifyCodeImageView != null) {

                // The tag is set only in onPhoneVerifyCodeSendSuccessful, so a null tag means no
                // countdown has started.
                if (mPhoneVerifyCodeImageView.tag != null) {
                    var residueTime = mPhoneVerifyCodeImageView.tag as Int
                    residueTime--

                    if (residueTime == 0) {
                        mPhoneVerifyCodeImageView.setText(R.string.send_phone_verify_code)
                        mPhoneVerifyCodeImageView.setOnClickListener {
                            loadPhoneVerifyCode()
                        }
                    } else {
                        mPhoneVerifyCodeImageView.text = "${residueTime}s"
                        mPhoneVerifyCodeImageView.tag = residueTime
                        mPhoneVerifyCodeImageView.postDelayed(this, 1000)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        if (mPhoneVerifyCodeImageView != null) {
            // Stops a pending tick so that it cannot fire after the fragment is destroyed.
            mPhoneVerifyCodeImageView.removeCallbacks(runnable)
        }

        if (mImageVerifyCodeBitmap != null) {
            if (!mImageVerifyCodeBitmap!!.isRecycled) {
                // Clearing the field after recycling stops later code from drawing a recycled
                // bitmap.
                mImageVerifyCodeBitmap!!.recycle()
                mImageVerifyCodeBitmap = null
            }
        }

        super.onDestroy()
    }

    fun getPhone(): String = mPhoneEditText.text.toString()

    fun getPhoneVerifyCode(): String = mPhoneVerifyCodeEditText.text.toString()

    private var mImageVerifyCodeBitmap: Bitmap? = null

    private fun loadImageVerifyCode() {
        val phone = mPhoneEditText.text.toString()
        // The result arrives later in setImageVerifyCode.
        mVerifyCodePresenter.updateRegisterImageVerifyCode(phone, "forgetPwd")
    }

    internal fun loadPhoneVerifyCode() {
        val phone = mPhoneEditText.text.toString()
        val imageVerifyCode = mImageVerifyCodeEditText.text.toString()
        mVerifyCodePresenter.sendForgetPasswordPhoneVerifyCode(phone, imageVerifyCode)
    }

    override fun setImageVerifyCode(imageBitmap: Bitmap) {
        // Kept so that the focus listener can see a code was already loaded and onDestroy can
        // recycle it.
        mImageVerifyCodeBitmap = imageBitmap
        mImageVerifyCodeImageView.setImageBitmap(mImageVerifyCodeBitmap)
    }

    override fun onPhoneVerifyCodeSendSuccessful() {
        // Dropping the listener blocks repeat requests until the runnable puts it back.
        mPhoneVerifyCodeImageView.setOnClickListener(null)
        //开始计时
        mPhoneVerifyCodeImageView.text = "60s"
        mPhoneVerifyCodeImageView.tag = 60
        mPhoneVerifyCodeImageView.postDelayed(runnable, 1000)
    }
}
