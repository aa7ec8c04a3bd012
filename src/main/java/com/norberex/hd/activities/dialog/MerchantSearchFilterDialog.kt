/*
 * Shows a popup half the screen wide with three sort options, all wired to the one listener the
 * caller supplies, which tells them apart by view id. A click does not dismiss the popup here, so
 * closing it is left to that listener.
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

class MerchantSearchFilterDialog(ctx: Context, onItemClickListener: View.OnClickListener) : PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    init {
        contentView = View.inflate(ctx, R.layout.dialog_merchant_search_filter, null)
        setBackgroundDrawable(ctx.getDrawableByRes(R.color.transparent))
        // ctx must be an Activity for this cast to work. The width replaces the MATCH_PARENT
        // passed to the constructor.
        width = ((ctx as Activity).getScreenSize().widthPixels) / 2
        isFocusable = true
        isOutsideTouchable = false

        contentView.findViewById<View>(R.id.mSortByNearByTextView).setOnClickListener(onItemClickListener)
        contentView.findViewById<View>(R.id.mSortByMostPopularTextView).setOnClickListener(onItemClickListener)
        contentView.findViewById<View>(R.id.mSortByIntelligentTextView).setOnClickListener(onItemClickListener)
    }
}
