/*
 * Fills one dialog row per merchant category with the category's name, inflating a row only when
 * no recycled view is given.
 */
package com.norberex.hd.activities.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norberex.hd.R
import com.norberex.hd.bean.MerchantCategory
import com.dalvanix.framework.common.adapter.BasicAdapter

class MerchantDialogTypeAdapter : BasicAdapter<MerchantCategory>() {
    override fun buildView(position: Int, convertView: View?, parent: ViewGroup, data: MerchantCategory): View {
        var contentView = convertView
        if (contentView == null) {
            contentView = inflater(parent, R.layout.item_dialog_merchant_type)
        }
        (contentView!!.getViewFromViewHolder(R.id.mCategoryNameTextView) as TextView).text = data.name
        return contentView
    }
}
