/*
 * Binds merchants into a RecyclerView: the base class inflates item_hot_merchant for each row, and
 * bindData fills it with the merchant's logo and name.
 */
package com.norberex.hd.activities.adapter;

import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberex.hd.R;
import com.norberex.hd.bean.Merchant;
import com.dalvanix.framework.common.adapter.BasicRecyclerAdapter;
import com.dalvanix.framework.common.adapter.RecyclerViewHolder;

public class HotMerchantAdapter extends BasicRecyclerAdapter<Merchant> {
    public HotMerchantAdapter() {
        super(R.layout.item_hot_merchant);
    }

    @Override
    public void bindData(@NonNull RecyclerViewHolder holder, int position, @NonNull Merchant data) {
        ImageView mMerchantLogoImageView = (ImageView) holder.get(R.id.mMerchantLogoImageView);
        // Glide loads the picture asynchronously and shows the rectangular placeholder while it
        // loads.
        Glide.with(mMerchantLogoImageView.getContext())
                .load(data.getPic())
                .placeholder(R.mipmap.bg_place_holder_rectangle)
                .into(mMerchantLogoImageView);
        TextView mMerchantNameTextView = (TextView) holder.get(R.id.mMerchantNameTextView);
        mMerchantNameTextView.setText(data.getName());
    }
}
