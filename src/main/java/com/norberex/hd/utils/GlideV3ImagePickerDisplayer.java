package com.norberex.hd.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lwkandroid.imagepicker.utils.IImagePickerDisplayer;

/**
 * Loads the image picker's pictures with Glide 3, scaled down to the size the picker asks for.
 */
public class GlideV3ImagePickerDisplayer implements IImagePickerDisplayer {

    @Override
    public void display(Context context, String url, ImageView imageView, int maxWidth, int maxHeight) {
        // override sets the size Glide loads at, so a large photo is decoded near maxWidth by
        // maxHeight instead of at full size.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    @Override
    public void display(Context context, String url, ImageView imageView, int placeHolder, int errorHolder, int maxWidth, int maxHeight) {
        // placeHolder is shown while loading and errorHolder when the load fails; both are
        // drawable resource ids.
        Glide.with(context).load(url).placeholder(placeHolder).error(errorHolder).override(maxWidth, maxHeight).into(imageView);
    }
}
