/*
 * Shows the automatic real-name check and sends what the user typed to UserPresenter. onCreate
 * reads the current User through User.get() and either locks the form or wires the submit button.
 * A failing check comes back as a message through the lambda passed to realNameAuth, which leads
 * to invokeManual's dialog. Success comes back through onAuthSuccessful.
 */
package com.norberex.hd.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dalvanix.framework.common.StatusBarUtil
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.presenter.UserPresenter
import com.norberex.hd.mvp.view.NameAuthView
import kotlinx.android.synthetic.main.activity_name_authentication.*

/**
 * Real-name verification by name and ID card number. A verified user sees the verified name and
 * number; when the automatic check fails, the user is offered the manual verification.
 */
class NameAuthenticationActivity : BaseMvpActivity(), NameAuthView {

    private val presenter = UserPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name_authentication)
        StatusBarUtil.setTransparent(this)
        val user = User.get()
        // identityFlag 1 marks a user already verified. The stored name and number are shown
        // read-only, and the checkbox and submit button are hidden, so nothing can be sent again.
        if (user.identityFlag == 1) {
            mRealNameEditText.setText(user.idcardName)
            mIdCardNumberEditText.setText(user.idcard)
            mRealNameEditText.isEnabled = false
            mIdCardNumberEditText.isEnabled = false
            mProtocolCheckBox.visibility = View.GONE
            mSubmitButton.visibility = View.GONE
        }
        // The checkbox state goes along with both texts, read at tap time. The lambda receives the
        // presenter's message and turns it into the offer of manual verification.
        mSubmitButton.setOnClickListener {
            presenter.realNameAuth(mProtocolCheckBox.isChecked, mRealNameEditText.text.toString(),
                    mIdCardNumberEditText.text.toString()) { message -> invokeManual(message) }
        }
    }

    private fun invokeManual(message: String) {
        // The message is followed by the question whether to apply for manual verification. Cancel
        // only closes the dialog.
        AlertDialog.Builder(this)
                .setTitle(R.string.reminder)
                .setMessage("$message,是否申请人工认证?")
                .setPositiveButton(R.string.sure) { _, _ ->
                    startActivity(Intent(applicationContext, NameAuthenticationManualActivity::class.java))
                    // Finishing here takes the automatic screen off the back stack, so going back
                    // from the manual screen does not return to it.
                    finish()
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    override fun onAuthSuccessful() {
        finish()
    }
}
