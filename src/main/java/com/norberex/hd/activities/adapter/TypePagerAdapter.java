/*
 * Splits a flat list of Type entries into pages of onePageSize, each page being a GridView with
 * numColumns columns that shows one slice. Each page's grid is backed by a TypeAdapter kept in
 * adapters by page index and refilled when the page is built again. destroyItem empties that
 * adapter and detaches the grid. Every cell carries its Type as its view tag along with the shared
 * click listener, so the listener can find the tapped entry from the clicked view.
 */
package com.norberex.hd.activities.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberex.hd.R;
import com.norberex.hd.bean.Type;
import com.dalvanix.framework.common.adapter.BasicAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TypePagerAdapter extends PagerAdapter {

    private ArrayList<Type> data = new ArrayList<>();
    private LinkedList<TypeAdapter> adapters = new LinkedList<>();
    /**
     * The constructors overwrite numColumns and onePageSize; only itemLayoutRes keeps its default,
     * and only with the two-argument constructor.
     */
    private int numColumns = 4;
    private int onePageSize = 8;
    private int itemLayoutRes = R.layout.item_mall_commodity_type;

    public TypePagerAdapter(int numColumns, int numLines) {
        this.numColumns = numColumns;
        // Example: 4 columns and 2 lines give 8 cells per page.
        onePageSize = numColumns * numLines;
    }

    public TypePagerAdapter(int numColumns, int numLines, int itemLayoutRes) {
        this.numColumns = numColumns;
        onePageSize = numColumns * numLines;
        this.itemLayoutRes = itemLayoutRes;

    }

    public void setData(List<Type> data) {
        this.data.clear();
        // Entries are copied into this adapter's own list, so later changes to the caller's list
        // don't show until setData is called again.
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public ArrayList<Type> getData() {
        // Returns the backing list itself, not a copy.
        return data;
    }

    private View.OnClickListener mOnItemClickLister;

    public void setOnItemClickLister(View.OnClickListener mOnItemClickLister) {
        this.mOnItemClickLister = mOnItemClickLister;
    }

    /**
     * Also refreshes every cached page adapter; with getItemPosition the pager then rebuilds each
     * page, so visible grids take their slices of the new data.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        for (TypeAdapter adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        int size = data.size();
        // Rounds up: 10 entries with 8 per page give 10 / 8 + 1 = 2 pages, and the second page
        // holds 2 entries.
        return size % onePageSize == 0 ? size / onePageSize : size / onePageSize + 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and rebuild all pages on each
        // notify, so each page picks up its new slice.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView view = new GridView(container.getContext());
        view.setPadding(0, 0, 0, 0);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        view.setNumColumns(numColumns);

        // For page 1 of 10 entries with 8 per page, start is 8 and the end of 16 is clamped to 10.
        int startIndex = onePageSize * position;
        int endIndex = startIndex + onePageSize;
        if (endIndex > data.size())
            endIndex = data.size();

        TypeAdapter adapter;
        if (position < adapters.size()) {
            adapter = adapters.get(position);
            // The reused adapter is emptied first; otherwise the new slice would be appended after
            // the old one.
            adapter.clear();
        } else {
            adapter = new TypeAdapter();
            // Pages may be created out of order, so the pages before this one get theirs first.
            while (adapters.size() < position) {
                adapters.add(new TypeAdapter());
            }
            adapters.add(position, adapter);
        }
        adapter.addAll(data.subList(startIndex, endIndex));
        view.setAdapter(adapter);

        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        GridView view = (GridView) object;
        BasicAdapter adapter = (BasicAdapter) view.getAdapter();
        if (adapter != null)
            adapter.clear();
        view.setAdapter(null);
        container.removeView(view);
    }

    private class TypeAdapter extends BasicAdapter<Type> {
        @Override
        public View buildView(int position, View convertView, ViewGroup parent, Type data) {
            if (convertView == null)
                convertView = inflater(parent, itemLayoutRes);
            ImageView mTypeIconImageView = (ImageView) getViewFromViewHolder(convertView, R.id.mTypeIconImageView);
            String icon = data.getIcon();
            Glide.with(parent.getContext()).load(icon).placeholder(R.mipmap.bg_place_holder_circle).into(mTypeIconImageView);
            TextView mTypeDescTextView = (TextView) getViewFromViewHolder(convertView, R.id.mTypeDescTextView);
            mTypeDescTextView.setText(data.getName());
            convertView.setTag(data);
            // The listener is read when a cell is bound, so a listener set later reaches only the
            // cells bound after that point.
            convertView.setOnClickListener(mOnItemClickLister);
            return convertView;
        }
    }


}
