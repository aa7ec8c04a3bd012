/*
 * Lets the user change their password. The confirm button and the Done key on the new-password
 * field both send the old and new text to UserPresenter.modifyPassword, and toastOrSnack shows any
 * message it receives as a toast.
 */
package com.norberex.hd.activities

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import com.norberex.hd.BaseMvpActivity
import com.norberex.hd.R
import com.norberex.hd.mvp.presenter.UserPresenter
import com.norberex.hd.mvp.view.UserView
import com.dalvanix.framework.common.StatusBarUtil
import kotlinx.android.synthetic.main.activity_modify_password.*
import org.jetbrains.anko.toast

class ModifyPasswordActivity : BaseMvpActivity(), UserView {
    private var presenter = UserPresenter(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTransparent(this)
        setContentView(R.layout.activity_modify_password)
        // 修改密码
        mSureButton.setOnClickListener {
            onSureClick()
        }
        mNewPasswordTextView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSureClick()
            }
            // Returns true for every action, so all editor actions count as handled, not only
            // Done.
            return@setOnEditorActionListener true
        }
    }

    private fun onSureClick() {
        // Both fields are sent as typed with no checks here, so an empty field goes through as an
        // empty string.
        presenter.modifyPassword(mOldPasswordTextView.text.toString(), mNewPasswordTextView.text.toString())
    }

    /**
     * Always shows a toast, whatever the toast flag says, and a null message becomes an empty
     * toast.
     */
    override fun toastOrSnack(message: String?, toast: Boolean) {
        toast(message ?: "")
    }

}
