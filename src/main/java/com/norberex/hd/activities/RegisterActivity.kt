/*
 * Runs a two-step registration. Step one collects the phone, the verification code and the
 * recommender; step two collects the password and its confirmation, and onCompleteClick passes all
 * five to UserPresenter.register. Both fragments sit in one container and are switched by a hidden
 * radio group. Checking a radio button triggers the switch, so onNextClick reaches step two only
 * by checking that button. Step one's values are copied into fields when Next is clicked, so they
 * are still there when Complete is clicked.
 */
package com.norberex.hd.activities

import android.os.Bundle
import android.view.View
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.activities.fragment.RegisterOrForgetPasswordStepTwoFragment
import com.norberex.hd.activities.fragment.RegisterStepOneFragment
import com.norberex.hd.mvp.presenter.UserPresenter
import com.norberex.hd.mvp.view.UserView
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.common.StringUtils
import com.dalvanix.framework.extension.addSupportFragment
import com.dalvanix.framework.extension.switchSupportFragment
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseMvpActivity(), UserView {

    private val mStepOneFragment = RegisterStepOneFragment()
    private val mStepTwoFragment = RegisterOrForgetPasswordStepTwoFragment()

    private var phone: String? = null
    private var phoneVerifyCode: String? = null
    private var recommendUser: String? = null
    private var password: String? = null
    private var confirmPassword: String? = null

    private lateinit var mUserPresenter: UserPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.fitView(mTopContainer)

        mUserPresenter = UserPresenter(this)

        // Both fragments are added up front, and afterwards only switchSupportFragment chooses
        // which one is shown.
        addSupportFragment(R.id.mFragmentContainer, mStepOneFragment)
        addSupportFragment(R.id.mFragmentContainer, mStepTwoFragment)

        mTabRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.mStepOneRadioButton) {
                switchSupportFragment(mStepOneFragment)
            } else {
                switchSupportFragment(mStepTwoFragment)
            }
        }

        // With the tabs hidden and step two's button disabled, the user cannot tap into step two;
        // only the programmatic check in onNextClick reaches it.
        mTabRadioGroup.visibility = View.GONE
        mStepTwoRadioButton.isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        // On every resume the flow goes back to step one, its tab included.
        mTabRadioGroup.check(R.id.mStepOneRadioButton)
        switchSupportFragment(mStepOneFragment)
    }

    fun onNextClick(v: View) {
        phone = mStepOneFragment.phone
        phoneVerifyCode = mStepOneFragment.phoneVerifyCode
        recommendUser = mStepOneFragment.recommendPhoneNumber

        // The checks stop at the first failure, in this order: empty phone, invalid phone, empty
        // code. For example, an empty phone with a filled code shows only the input-phone toast.
        // The recommender is not checked.
        if (phone == "") {
            toastOrSnack(R.string.toast_input_phone_number)
        } else if (!StringUtils.isPhone(phone)) {
            toastOrSnack(R.string.toast_phone_error)
        } else if (phoneVerifyCode == "") {
            toastOrSnack(R.string.toast_input_verify_code)
        } else {
            // Checking this button fires the group listener, which switches the visible fragment
            // to step two.
            mTabRadioGroup.check(R.id.mStepTwoRadioButton)
        }
    }

    fun onCompleteClick(v: View) {
        password = mStepTwoFragment.password
        confirmPassword = mStepTwoFragment.confirmPassword
        // The phone, code and recommender come from the last successful onNextClick, and the
        // password fields are read now.
        mUserPresenter.register(phone!!, password!!, confirmPassword!!, phoneVerifyCode!!, recommendUser!!)
    }

}
