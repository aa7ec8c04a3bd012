/*
 * Fills a grid of icon-and-label cells from Item values, each pairing a drawable resource id with
 * caption text, and reuses convertView when the grid offers one.
 */
package com.norberex.hd.activities.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberex.hd.R;
import com.dalvanix.framework.common.adapter.BasicAdapter;

public class MineGridAdapter extends BasicAdapter<MineGridAdapter.Item> {

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Item data) {
        if (convertView == null)
            convertView = inflater(parent, R.layout.item_mine_grid);
        ImageView mIconImageView = (ImageView) getViewFromViewHolder(convertView, R.id.mIconImageView);
        mIconImageView.setImageResource(data.icon);
        TextView mDescTextView = (TextView) getViewFromViewHolder(convertView, R.id.mDescTextView);
        mDescTextView.setText(data.text);
        return convertView;
    }

    public static class Item {
        /**
         * A drawable resource id passed straight to setImageResource; the outer adapter reads
         * these private fields directly, which a nested class allows.
         */
        private int icon;
        private String text;

        public Item(int icon, String text) {
            this.icon = icon;
            this.text = text;
        }
    }

}
