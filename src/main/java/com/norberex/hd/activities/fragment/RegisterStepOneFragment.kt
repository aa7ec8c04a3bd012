/*
 * Runs the first registration step, covering the phone number, the image captcha, the SMS code and
 * an optional recommender phone. VerifyCodePresenter does the requests and calls back into this
 * fragment through RegisterVerifyCodeView. The captcha is fetched the first time its field gains
 * focus and again on each tap of the image. After an SMS code is sent, a runnable counts down 60
 * seconds on the send button before it can be pressed again. onDestroy stops that countdown and
 * recycles the cached captcha bitmap.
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
import kotlinx.android.synthetic.main.fragment_register_step_one.*

class RegisterStepOneFragment : BasicSupportFragment(), RegisterVerifyCodeView {

    // Created in init, so any use before onActivityCreated throws
    // UninitializedPropertyAccessException.
    private lateinit var mVerifyCodePresenter: VerifyCodePresenter
    // Holds the current captcha image, or null when none has been loaded yet; the focus listener
    // uses null to decide whether to fetch.
    private var mImageVerifyCodeBitmap: Bitmap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_step_one, container!!, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Setup waits until the activity exists, because the presenter needs it cast to
        // BaseMvpActivity, and that cast throws for any other host.
        init()
    }

    private fun init() {
        mVerifyCodePresenter = VerifyCodePresenter(activity as BaseMvpActivity, this)

        mPhoneEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Only shows the check mark while the whole text passes StringUtils.isPhone, and
                // re-checks after every edit.
                if (StringUtils.isPhone(mPhoneEditText.text.toString())) {
                    mPhoneInputCorrectImageView.visibility = View.VISIBLE
                } else {
                    mPhoneInputCorrectImageView.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        mImageVerifyCodeEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                // Only fetches when the field gains focus and no captcha is cached, so moving
                // focus back and forth does not reload it.
                if (hasFocus && mImageVerifyCodeBitmap == null) {
                    loadImageVerifyCode()
                }
            }

        }

        mImageVerifyCodeImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                loadImageVerifyCode()
            }
        })

        mPhoneVerifyCodeImageView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                loadPhoneVerifyCode()
            }
        })
    }

    // Removing the runnable stops a running countdown from touching the button after the fragment
    // is gone.
    override fun onDestroy() {
        if (mPhoneVerifyCodeImageView != null) {
            mPhoneVerifyCodeImageView.removeCallbacks(runnable)
        }

        mImageVerifyCodeBitmap?.let {
            // A bitmap is only recycled and cleared once, and never if it was already recycled.
            if (!it.isRecycled) {
                it.recycle()
                mImageVerifyCodeBitmap = null
            }
        }
        super.onDestroy()
    }

    val phone: String
        get() = mPhoneEditText.text.toString()

    val phoneVerifyCode: String
        get() = mPhoneVerifyCodeEditText.text.toString()

    val recommendPhoneNumber: String
        get() = mRecommendPhoneNumberEditText.text.toString()

    private fun loadImageVerifyCode() {
        val phone = mPhoneEditText.text.toString()

        // The phone is sent along with the literal purpose "register".
        mVerifyCodePresenter.updateRegisterImageVerifyCode(phone, "register")
    }

    private fun loadPhoneVerifyCode() {
        val phone = mPhoneEditText.text.toString()
        val imageVerifyCode = mImageVerifyCodeEditText.text.toString()

        mVerifyCodePresenter.sendPhoneVerifyCode(phone, imageVerifyCode)
    }

    override fun setImageVerifyCode(imageBitmap: Bitmap) {
        mImageVerifyCodeBitmap = imageBitmap

        mImageVerifyCodeImageView.setImageBitmap(mImageVerifyCodeBitmap)
    }

    // Clearing the listener blocks resends during the countdown, and the tag holds the seconds
    // left.
    override fun onPhoneVerifyCodeSendSuccessful() {
        mPhoneVerifyCodeImageView.setOnClickListener(null)
        mPhoneVerifyCodeImageView.text = "60s"
        mPhoneVerifyCodeImageView.tag = 60

        mPhoneVerifyCodeImageView.postDelayed(runnable, 1000)
    }

    // Counts the resend delay down once per second and re-enables sending at zero
    private val runnable = object : Runnable {
        // Tracing it: tag 60 gives 59 and "59s" after one second, and so on until the run that
        // reads 1 reaches 0. That run restores the label and click listener without posting again,
        // so resending opens about 60 seconds after the send succeeded.
        override fun run() {
            // Stops quietly when the button or its tag is gone, which ends the countdown.
            if (mPhoneVerifyCodeImageView != null && mPhoneVerifyCodeImageView.tag != null) {
                var second = mPhoneVerifyCodeImageView.tag as Int
                second--

                if (second == 0) {
                    mPhoneVerifyCodeImageView.setText(R.string.send_phone_verify_code)
                    mPhoneVerifyCodeImageView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            loadPhoneVerifyCode()
                        }
                    })
                } else {
                    mPhoneVerifyCodeImageView.text = "${second}s"
                    mPhoneVerifyCodeImageView.tag = second

                    mPhoneVerifyCodeImageView.postDelayed(this, 1000)
                }
            }
        }
    }
}
