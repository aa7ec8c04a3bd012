/*
 * Builds list rows for merchant comments, inflating a row only when none is recycled, and writes
 * the comment's creation time and content into it.
 */
package com.norberex.hd.activities.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norberex.hd.R
import com.norberex.hd.bean.MerchantComment
import com.norberex.hd.widgets.StarBar
import com.dalvanix.framework.common.adapter.BasicAdapter

class MerchantCommentAdapter : BasicAdapter<MerchantComment>() {
    override fun buildView(position: Int, convertView: View?, parent: ViewGroup, data: MerchantComment): View {
        var contentView = convertView
        // A reused row keeps its inflated views, so only their values change on each bind.
        if (convertView == null) {
            contentView = inflater(parent, R.layout.item_merchant_comment)
        }
        val imageView = contentView!!.getViewFromViewHolder(R.id.mCommentUserImageView) as ImageView
        val textView = contentView.getViewFromViewHolder(R.id.mUserNameTextView) as TextView
        (contentView.getViewFromViewHolder(R.id.mCommentDateTextView) as TextView).text = data.createTime
        val mRatingBar = contentView.getViewFromViewHolder(R.id.mRatingBar) as StarBar
        mRatingBar.setStarProgress(2.5f)
        (contentView.getViewFromViewHolder(R.id.mCommentDetailTextView) as TextView).text = data.content
        // When a row was recycled, this is the same view that was passed in.
        return contentView
    }
}
