/*
 * Builds list rows for merchants, reusing a recycled row when one is given. Each row is filled
 * with the logo, name, description, distance, zone, trade and star rating of a Merchant.
 */
package com.norberex.hd.activities.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norberex.hd.R
import com.norberex.hd.bean.Merchant
import com.norberex.hd.widgets.StarBar
import com.dalvanix.framework.common.adapter.BasicAdapter

class MerchantAdapter : BasicAdapter<Merchant>() {
    override fun buildView(position: Int, convertView: View?, parent: ViewGroup, data: Merchant): View {
        var contentView = convertView
        // A row is inflated only when nothing is recycled; a reused row keeps its views and gets
        // only new values.
        if (convertView == null) {
            contentView = inflater(parent, R.layout.item_merchant)
        }

        val image = contentView!!.getViewFromViewHolder(R.id.mMerchantLogoImageView) as ImageView
        // The square placeholder shows until Glide finishes loading the picture into the view.
        Glide.with(parent.context).load(data.pic).placeholder(R.mipmap.bg_place_holder_square).into(image)

        (contentView.getViewFromViewHolder(R.id.mMerchantNameTextView) as TextView).text = data.name
        (contentView.getViewFromViewHolder(R.id.mMerchantDescTextView) as TextView).text = data.desc
        val mMerchantDistanceTextView = contentView.getViewFromViewHolder(R.id.mMerchantDistanceTextView) as TextView
        mMerchantDistanceTextView.text = data.distance
        (contentView.getViewFromViewHolder(R.id.mMerchantAreaTextView) as TextView).text = data.mchZone
        (contentView.getViewFromViewHolder(R.id.mMerchantTypeTextView) as TextView).text = data.trade

        (contentView.getViewFromViewHolder(R.id.mRatingBar) as StarBar).setStarProgress(data.commentScores)

        // When a row was recycled, this is the same view that was passed in.
        return contentView
    }
}
