/*
 * Holds the password step of registration or password reset and only exposes the two typed
 * passwords; comparing or validating them is left to the caller.
 */
package com.norberex.hd.activities.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norberex.hd.R
import com.dalvanix.framework.context.BasicSupportFragment
import kotlinx.android.synthetic.main.fragment_register_or_forget_password_step_two.*

class RegisterOrForgetPasswordStepTwoFragment : BasicSupportFragment() {
    // container!! throws when the fragment is inflated without a parent container.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_or_forget_password_step_two, container!!, false)
    }

    // Read fresh from the field on each access, so it is only valid while the view exists.
    val password: String
        get() {
            return mPasswordEditText.text.toString()
        }

    val confirmPassword: String
        get() {
            return mConfirmPasswordEditText.text.toString()
        }
}
