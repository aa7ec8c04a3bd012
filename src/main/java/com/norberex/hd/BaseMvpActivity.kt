/*
 * Provides the shared IView behaviour for MVP screens: one LoadDialog per activity, messages shown
 * as a toast or snackbar, and navigation helpers. The dialog is created in onCreate and dismissed
 * in onDestroy. Because it is lateinit, loadDialog, loading and completeLoading must only run
 * after onCreate.
 */
package com.norberex.hd

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.framework.dialog.LoadDialog
import com.dalvanix.framework.extension.snackBar
import com.dalvanix.framework.mvp.IView
import org.jetbrains.anko.toast

open class BaseMvpActivity : BaseActivity(), IView {

    /**
     * Read-only view of the dialog; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    val loadDialog: LoadDialog
        get() = mLoadDialog

    private lateinit var mLoadDialog: LoadDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mLoadDialog = LoadDialog(this,false)
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left showing on a destroyed
        // activity.
        mLoadDialog.dismiss()
        super.onDestroy()
    }


    override fun loading() {
        // Skips showing when isActivityRunning reports false, so no dialog is opened over a
        // finishing activity.
        if (isActivityRunning())
            mLoadDialog.show()
    }

    override fun completeLoading() {
        mLoadDialog.dismiss()
    }

    override fun toastOrSnack(message: String?, toast: Boolean) {
        if (toast) {
            // A null message is shown as an empty string.
            toast(message ?: "")
        } else {
            snackBar(message ?: "")
        }
    }

    override fun toastOrSnack(message: Int, toast: Boolean) {
        if (toast) {
            toast(message)
        } else {
            snackBar(message)
        }
    }

    override fun startActivity(intent: Intent, finishThisActivity: Boolean) {
        startActivity(intent)
        if (finishThisActivity) {
            finish()
        }
    }

    override fun startActivityForResult(requestCode: Int, intent: Intent) {
        // Takes the request code first, then passes the arguments to the platform method in its
        // own order.
        super.startActivityForResult(intent, requestCode)
    }

    override fun getContext(): Context {
        return this
    }

}
