/*
 * Declares view-side operations for MVP: start and end loading, show a message whose toast flag
 * defaults to false, and start activities.
 */
package com.dalvanix.framework.mvp

import android.content.Intent

interface IView : IContextView {
    fun loading()
    fun completeLoading()
    fun toastOrSnack(message: Int, toast: Boolean = false)
    fun toastOrSnack(message: String?, toast: Boolean = false)
    fun startActivity(intent: Intent, finishThisActivity: Boolean)
    fun startActivityForResult(requestCode: Int, intent: Intent)
}
