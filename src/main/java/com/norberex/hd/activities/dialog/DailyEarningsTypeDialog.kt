/*
 * Shows a popup half the screen wide that offers two earnings types and reports the chosen one to
 * the caller as 0 or 1. ctx must be an Activity, because its screen size sets the width and the
 * cast fails otherwise.
 */
package com.norberex.hd.activities.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.norberex.hd.R
import com.dalvanix.framework.extension.getDrawableByRes
import com.dalvanix.framework.extension.getScreenSize

class DailyEarningsTypeDialog(ctx: Context, onTypeClickListener: (Int) -> Unit) : PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    init {
        contentView = View.inflate(ctx, R.layout.dialog_earnings_type, null)
        setBackgroundDrawable(ctx.getDrawableByRes(R.color.transparent))
        // This replaces the MATCH_PARENT width passed to the constructor.
        width = ((ctx as Activity).getScreenSize().widthPixels) / 2
        isFocusable = true
        isOutsideTouchable = false

        contentView.findViewById<View>(R.id.mGiveAsAPresentAmountTextView).setOnClickListener {
            // Each option dismisses the popup first and then reports its index; 0 and 1 are the
            // only values sent.
            dismiss()
            onTypeClickListener(0)
        }

        contentView.findViewById<View>(R.id.mReleasedQuantitiesTextView).setOnClickListener {
            dismiss()
            onTypeClickListener(1)
        }
    }
}
