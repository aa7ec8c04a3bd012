/*
 * Feeds a sticky-header city list: rows show city names and are grouped under headers by the first
 * character of each city's pinyin. addAll builds two parallel lists, the start position and the
 * upper-cased letter of each group, which callers read through getStickyLetterList and
 * getStickyPosition. setSelectedIndex marks one position to be drawn in red. The grouping relies
 * on the data arriving sorted by pinyin, since a new group starts wherever the first character
 * changes.
 */
package com.norberex.hd.activities.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberex.hd.R;
import com.norberex.hd.bean.City;
import com.dalvanix.framework.common.adapter.BasicAdapter;

import java.util.LinkedList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CitiesAdapter extends BasicAdapter<City> implements StickyListHeadersAdapter {

    /**
     * -1 means no row is highlighted, since positions start at 0.
     */
    private int selectedIndex = -1;

    private LinkedList<Integer> mStickyStartIndexList = new LinkedList<>();
    private LinkedList<String> mStickyLetterList = new LinkedList<>();

    @Override
    public void addAll(List<City> datas) {
        super.addAll(datas);
        if (datas == null || datas.isEmpty())
            return;
        // Groups are computed from the first non-empty batch only; later batches are appended as
        // items but add no groups.
        if (!mStickyStartIndexList.isEmpty())
            return;
        mStickyStartIndexList.add(0);
        mStickyLetterList.add(String.valueOf(getItem(0).city_pinyin.charAt(0)).toUpperCase());
        int size = getCount();
        // Example: anqing, aomen, beijing give start positions [0, 2] and letters [A, B].
        for (int i = 1; i < size; i++) {
            if (getItem(i).city_pinyin.charAt(0) != getItem(i - 1).city_pinyin.charAt(0)) {
                mStickyStartIndexList.add(i);
                mStickyLetterList.add(String.valueOf(getItem(i).city_pinyin.charAt(0)).toUpperCase());
            }
        }
    }

    public LinkedList<String> getStickyLetterList() {
        return mStickyLetterList;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, City data) {
        if (convertView == null)
            convertView = inflater(parent, R.layout.item_city);
        TextView mAddressNameTextView = (TextView) getViewFromViewHolder(convertView, R.id.mAddressNameTextView);
        mAddressNameTextView.setText(data.city_name);
        if (selectedIndex == position) {
            mAddressNameTextView.setTextColor(parent.getResources().getColor(R.color.general_red_text_and_border));
        } else {
            mAddressNameTextView.setTextColor(parent.getResources().getColor(R.color.general_text_color_5a5a5a));
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater(parent, R.layout.item_city_header);
        TextView mAddressNameTextView = (TextView) getViewFromViewHolder(convertView, R.id.mAddressNameTextView);
        mAddressNameTextView.setText(getItem(position).city_pinyin.substring(0, 1).toUpperCase());
        // The header takes the colour of the row at the same position, so it turns red when that
        // row is the selected one.
        if (selectedIndex == position) {
            mAddressNameTextView.setTextColor(parent.getResources().getColor(R.color.general_red_text_and_border));
        } else {
            mAddressNameTextView.setTextColor(parent.getResources().getColor(R.color.general_text_color_5a5a5a));
        }

        return convertView;
    }

    public int getStickyPosition(int stickyItem) {
        return mStickyStartIndexList.get(stickyItem);
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose pinyin starts with the same char share a header because the char code is the
        // id, so b and B count as different groups.
        return getItem(position).city_pinyin.charAt(0);
    }

}
