/*
 * A title-less loading dialog built from the dialog_loading layout, whose message text view can be
 * set from a string or a string resource id; the second constructor also sets cancelability.
 */
package com.dalvanix.framework.dialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.dalvanix.framework.R

class LoadDialog : Dialog {

    private val mTextView: TextView

    constructor(context: Context) : super(context) {
        // Must come before setContentView, which otherwise throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_loading)
        mTextView = findViewById<TextView>(R.id.message)
    }

    constructor(ctx: Context, cancelable: Boolean) : this(ctx) {
        setCancelable(cancelable)
    }

    fun setMessage(message: String) {
        mTextView.text = message
    }

    fun setMessage(message: Int) {
        mTextView.setText(message)
    }

}
