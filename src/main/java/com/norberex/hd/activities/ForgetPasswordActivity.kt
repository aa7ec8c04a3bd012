/*
 * Runs a two-step password recovery screen in which both step fragments sit in one container and
 * the radio-group tabs choose which one is shown. The step-two tab is disabled, so the way forward
 * is onNextClick, which validates the phone number and verify code from step one and then checks
 * the step-two tab itself. Pressing back while on step two returns to step one instead of leaving
 * the screen. onCompleteClick reads both passwords from step two and passes them, with the phone
 * and code saved by onNextClick, to the presenter's findPassword.
 */
package com.norberex.hd.activities

import android.os.Bundle
import android.view.View
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.activities.fragment.ForgetPasswordStepOneFragment
import com.norberex.hd.activities.fragment.RegisterOrForgetPasswordStepTwoFragment
import com.norberex.hd.mvp.presenter.UserPresenter
import com.norberex.hd.mvp.view.UserView
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.common.StringUtils
import com.dalvanix.framework.extension.addSupportFragment
import com.dalvanix.framework.extension.switchSupportFragment
import kotlinx.android.synthetic.main.activity_forget_password.*

class ForgetPasswordActivity : BaseMvpActivity(), UserView {

    private val mStepOneFragment = ForgetPasswordStepOneFragment()
    private val mStepTwoFragment = RegisterOrForgetPasswordStepTwoFragment()
    // phone and phoneVerifyCode are set in onNextClick and read later by onCompleteClick, so they
    // hold whatever the last Next click read from step one.
    private var phone = ""
    private var phoneVerifyCode = ""
    private var password = ""
    private var confirmPassword = ""
    private lateinit var mUserPresenter: UserPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)

        StatusBarUtil.setTransparent(this)
        StatusBarUtil.fitView(mTopContainer)

        mUserPresenter = UserPresenter(this)

        addSupportFragment(R.id.mFragmentContainer, mStepOneFragment)
        addSupportFragment(R.id.mFragmentContainer, mStepTwoFragment)

        // Every tab change goes through this listener, whether the user taps a tab or check() is
        // called from onNextClick, onBackPressed or onResume, and it picks the fragment to show.
        mTabRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.mStepOneRadioButton) {
                switchSupportFragment(mStepOneFragment)
            } else {
                switchSupportFragment(mStepTwoFragment)
            }
        }

        // With the tab disabled, the user cannot tap into step two, leaving onNextClick's check
        // call as the way there.
        mStepTwoRadioButton.isEnabled = false
    }

    override fun onBackClick(v: View?) {
        onBackPressed()
    }

    override fun onBackPressed() {
        // On step two, back only switches to step one through the tab listener; a second back then
        // falls through to the normal activity handling.
        if (mTabRadioGroup.checkedRadioButtonId == R.id.mStepTwoRadioButton) {
            mTabRadioGroup.check(R.id.mStepOneRadioButton)
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()

        // Every resume shows step one's fragment and checks its tab, so that Next shows step two
        // again.
        mTabRadioGroup.check(R.id.mStepOneRadioButton)
        switchSupportFragment(mStepOneFragment)
    }

    fun onNextClick(v: View) {
        phone = mStepOneFragment.getPhone()
        phoneVerifyCode = mStepOneFragment.getPhoneVerifyCode()

        // The checks run in order and stop at the first failure: with a valid phone but an empty
        // code, only toast_input_verify_code is shown and the screen stays on step one.
        if (phone == "") {
            toastOrSnack(R.string.toast_input_phone_number)
            return
        }

        if (!StringUtils.isPhone(phone)) {
            toastOrSnack(R.string.toast_phone_error)
            return
        }

        if (phoneVerifyCode == "") {
            toastOrSnack(R.string.toast_input_verify_code)
            return
        }

        mTabRadioGroup.check(R.id.mStepTwoRadioButton)
    }

    fun onCompleteClick(v: View) {
        // The passwords are not compared or checked here; both go to findPassword as read,
        // together with the phone and code saved by onNextClick.
        password = mStepTwoFragment.password
        confirmPassword = mStepTwoFragment.confirmPassword

        mUserPresenter.findPassword(phone, password, confirmPassword, phoneVerifyCode)
    }
}
