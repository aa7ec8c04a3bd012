/*
 * Shows a full-width, wrap-height focusable popup whose grid lists the given merchant categories;
 * tapping a cell passes that category to the callback and then closes the popup after a short
 * delay.
 */
package com.norberex.hd.activities.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.GridView
import android.widget.PopupWindow
import com.norberex.hd.R
import com.norberex.hd.activities.adapter.MerchantDialogTypeAdapter
import com.norberex.hd.bean.MerchantCategory
import com.dalvanix.framework.extension.getDrawableByRes

class MerchantTypeSelectorDialog(ctx: Context, categories:List<MerchantCategory>, onItemClickListener:(MerchantCategory)->Unit):
        PopupWindow((ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.dialog_merchant_type_selector, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true){

    init {
        // A background drawable is set because some platform versions only dismiss a PopupWindow
        // on outside touch when it has one.
        setBackgroundDrawable(ctx.getDrawableByRes(R.color.transparent))
        val adapter=MerchantDialogTypeAdapter().apply {
            addAll(categories)
        }
        contentView.findViewById<GridView>(R.id.mCategoryGridView).apply {
            this.adapter=adapter
            setOnItemClickListener { parent, view, position, id ->
                onItemClickListener(adapter.get(position))
                // The callback runs at once, but dismissal is posted on the grid to run 200 ms
                // later instead of closing the window during the click.
                postDelayed({
                    dismiss()
                },200)
            }
        }
        this.setOutsideTouchable(true)
    }
}
