/*
 * Handles phone-and-password login. A check icon appears while the phone field holds a valid
 * number. Both the login button and the keyboard's done key on the password field call doLogin,
 * which sends the trimmed input and the push registration id to the presenter. The forget-password
 * and register buttons open those screens, and the last-used phone number is filled in when the
 * screen is created.
 */
package com.norberex.hd.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.mvp.presenter.UserPresenter
import com.norberex.hd.mvp.view.UserView
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.common.StringUtils
import com.dalvanix.framework.extension.getString
import com.umeng.message.PushAgent
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseMvpActivity(), UserView {

    private lateinit var mUserPresenter: UserPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        StatusBarUtil.setTransparent(this)
        StatusBarUtil.fitView(mTopContainer)

        mUserPresenter = UserPresenter(this)

        mPhoneEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, so the icon is shown or hidden to match the full current
                // text.
                if (StringUtils.isPhone(mPhoneEditText.text.toString())) {
                    mPhoneInputCorrectImageView.visibility = View.VISIBLE
                } else {
                    mPhoneInputCorrectImageView.visibility = View.GONE
                }
            }
        })

        mPasswordEditText.setOnEditorActionListener { _, imeOptionKey, _ ->
            if (imeOptionKey == EditorInfo.IME_ACTION_DONE) {
                doLogin()
            }
            // Returning true marks every editor action as handled, including ones other than done
            // that trigger nothing.
            true
        }

        mLoginButton.setOnClickListener {
            doLogin()
        }

        mForgetPasswordButton.setOnClickListener {
            startActivity(Intent(applicationContext, ForgetPasswordActivity::class.java))
        }

        mRegisterButton.setOnClickListener {
            startActivity(Intent(applicationContext, RegisterActivity::class.java))
        }
        // 自动填写上次所输入的手机号
        mPhoneEditText.setText(getString("lastPhone", ""))
        // When a saved number was filled in, the cursor moves to its end so typing continues after
        // it.
        if (mPhoneEditText.length() > 0) {
            mPhoneEditText.setSelection(mPhoneEditText.length())
        }
    }

    private fun doLogin() {
        // Nothing is validated here, so an empty phone or password goes to the presenter's login
        // after trimming.
        val phone = mPhoneEditText.text.toString().trim()
        val password = mPasswordEditText.text.toString().trim()
        // The push registration id is read on each login attempt and passed along with the
        // credentials.
        val registrationId = PushAgent.getInstance(application).registrationId
        mUserPresenter.login(phone, password, registrationId)
    }
}
