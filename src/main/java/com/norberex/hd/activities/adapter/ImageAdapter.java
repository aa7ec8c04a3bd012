/*
 * Pages through a list of image URLs in a ViewPager, with one zoomable PhotoView per URL. The
 * constructor creates every view up front and attaches the shared tap listener. instantiateItem
 * adds the cached view for a position and starts a Glide load of the matching URL, while
 * destroyItem only detaches that view. clear drops both lists and notifies, after which getCount
 * reports zero pages.
 */
package com.norberex.hd.activities.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norberex.hd.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageAdapter extends PagerAdapter {

    private List<String> urls;
    private List<ImageView> views;

    public ImageAdapter(Context ctx, List<String> urls, PhotoViewAttacher.OnViewTapListener listener) {
        this.urls = urls;
        // views is kept the same length as urls, so one position indexes both lists.
        views = new ArrayList<>(urls.size());
        for (int i = 0, size = urls.size(); i < size; i++) {
            PhotoView mImageView = new PhotoView(ctx);
            mImageView.setOnViewTapListener(listener);
            views.add(mImageView);
        }
    }

    public void clear() {
        if (urls != null) {
            urls.clear();
            urls = null;
        }
        if (views != null) {
            views.clear();
            views = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity is the whole test.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager viewPager = (ViewPager) container;
        ImageView mImageView = views.get(position);
        viewPager.addView(mImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The image is loaded again each time a page is added; the same placeholder stands in
        // while loading and on error.
        Glide.with(container.getContext())
                .load(urls.get(position))
                .error(R.mipmap.bg_place_holder_rectangle)
                .placeholder(R.mipmap.bg_place_holder_rectangle)
                .into(mImageView);
        return mImageView;
    }
}
