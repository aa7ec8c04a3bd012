/*
 * Builds a filter dialog whose layout and placement depend on where. A value of 0 shows an
 * alternate layout centred on screen. Any other value, 1 by default, shows the standard layout on
 * the right edge with a slide animation. The confirm button closes the dialog and passes the id of
 * the radio button checked in mRadioGroup to the caller.
 */
package com.norberex.hd.activities.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.RadioGroup

import com.norberex.hd.R

class MerchantFilterDialog(ctx: Context, onFilterSelectListener: (Int) -> Unit, where: Int = 1) : Dialog(ctx) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        if (where == 0) {
            setContentView(R.layout.dialog_merchant_filter2)
        } else {
            setContentView(R.layout.dialog_merchant_filter)
        }
        setCancelable(false)
        setCanceledOnTouchOutside(true)

        val dialogWindow = window!!
        val lp = dialogWindow.attributes
        if (where == 0) {
            lp.gravity = Gravity.CENTER
        } else {
            lp.gravity = Gravity.END
            dialogWindow.setWindowAnimations(R.style.DialogAnimationSlideRight)
        }
        dialogWindow.attributes = lp
        val decorView = dialogWindow.decorView
        decorView.setPadding(0, 0, 0, 0)
        decorView.setBackgroundResource(R.color.transparent)

        findViewById<View>(R.id.mSureButton).setOnClickListener {
            dismiss()
            // RadioGroup reports -1 when nothing is checked, so the caller receives -1 if no
            // option was chosen.
            onFilterSelectListener(findViewById<RadioGroup>(R.id.mRadioGroup).checkedRadioButtonId)
        }
    }
}
