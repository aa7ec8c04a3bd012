/*
 * Base fragment that meets the MVP view contract by sending loading state, messages and navigation
 * to the host activity and an optional load dialog. loading and completeLoading do nothing until
 * setLoadDialog has supplied a dialog.
 */
package com.norberex.hd.activities.fragment

import android.content.Intent
import com.dalvanix.framework.context.BasicSupportFragment
import com.dalvanix.framework.dialog.LoadDialog
import com.dalvanix.framework.extension.snackBar
import com.dalvanix.framework.mvp.IView
import org.jetbrains.anko.toast

open class BaseMvpFragment:BasicSupportFragment(), IView {

    private var mLoadDialog:LoadDialog?=null

    fun setLoadDialog(mLoadDialog:LoadDialog){
        this.mLoadDialog=mLoadDialog
    }

    override fun loading() {
        mLoadDialog?.show()
    }

    override fun completeLoading() {
        mLoadDialog?.dismiss()
    }

    /**
     * A null message is shown as an empty string instead of being passed on.
     */
    override fun toastOrSnack(message: String?, toast: Boolean) {
        if (toast){
            activity.toast(message?:"")
        }else{
            activity.snackBar(message?:"")
        }
    }

    override fun toastOrSnack(message: Int, toast: Boolean) {
        if (toast){
            activity.toast(message)
        }else{
            activity.snackBar(message)
        }
    }

    /**
     * The new activity is started before the host activity is finished, so the new screen takes
     * its place.
     */
    override fun startActivity(intent: Intent, finishThisActivity: Boolean) {
        startActivity(intent)
        if (finishThisActivity){
            activity.finish()
        }
    }

    override fun startActivityForResult(requestCode: Int, intent: Intent) {
        // Swaps the argument order into the fragment's own startActivityForResult, so the result
        // is delivered to this fragment's onActivityResult.
        startActivityForResult(intent,requestCode)
    }

}
