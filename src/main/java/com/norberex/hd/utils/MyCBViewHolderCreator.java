/*
 * Supplies image pages for a ConvenientBanner carousel by acting as both the holder factory and
 * the holder. createHolder returns this same instance, createView builds the ImageView kept in a
 * field, and UpdateUI loads the page's item into it with Glide. createView has to run before
 * UpdateUI, since imageView is null until then.
 */
package com.norberex.hd.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.norberex.hd.R;

public class MyCBViewHolderCreator implements CBViewHolderCreator<Holder<Object>>, Holder<Object> {
    private ImageView imageView;
    /**
     * When true, UpdateUI loads through the application context, so Glide requests are not bound
     * to an Activity's lifecycle.
     */
    private boolean useApplicationContext = false;

    public MyCBViewHolderCreator() {

    }

    public MyCBViewHolderCreator(boolean useApplicationContext) {
        this.useApplicationContext = useApplicationContext;
    }

    @Override
    public Holder<Object> createHolder() {
        return this;
    }

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    /**
     * Items that implement this supply their own image URL; any other non-null item is loaded from
     * its toString().
     */
    public interface ObjectBannerImageUrl {
        String getBannerImageUrl();
    }

    @Override
    public void UpdateUI(Context context, int position, Object data) {
        if (useApplicationContext) {
            context = context.getApplicationContext();
        }

        // A null item loads the placeholder directly; in the other branches the same placeholder
        // covers failed loads and null sources.
        if (data == null) {
            Glide.with(context)
                    .load(R.mipmap.bg_place_holder_rectangle)
                    .error(R.mipmap.bg_place_holder_rectangle)
                    .fallback(R.mipmap.bg_place_holder_rectangle)
                    .into(imageView);
        } else if (data instanceof ObjectBannerImageUrl) {
            String pic = ((ObjectBannerImageUrl) data).getBannerImageUrl();
            Glide.with(context)
                    .load(pic)
                    .error(R.mipmap.bg_place_holder_rectangle)
                    .fallback(R.mipmap.bg_place_holder_rectangle)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(data.toString())
                    .error(R.mipmap.bg_place_holder_rectangle)
                    .fallback(R.mipmap.bg_place_holder_rectangle)
                    .into(imageView);
        }
    }
}
