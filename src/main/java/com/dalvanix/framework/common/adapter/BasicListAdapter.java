/*
 * Same item storage, sorting and notify behaviour as BasicAdapter, plus a registry of Type
 * handlers for rows with different layouts. Each row is checked against the registered types in
 * registration order, and the first whose checkType accepts it supplies the layout and binds the
 * data. Rows that no type accepts use the default layout and the subclass's bindData. Each new row
 * view gets an AbsListViewHolder in its tag and one onViewCreated call, and recycled views reuse
 * that holder.
 */
package com.dalvanix.framework.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvanix.framework.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public abstract class BasicListAdapter<T> extends BaseAdapter {
    private Comparator<T> mComparator;
    private LayoutInflater mLayoutInflater;
    private ArrayList<T> datas;

    private int layoutResId;
    /**
     * Registered row types; order sets priority, since every lookup stops at the first match.
     */
    private LinkedList<Type> types;

    public BasicListAdapter() {
        datas = new ArrayList<T>();

        // Default row layout for rows that no type matches, here the platform's single-line text
        // item.
        layoutResId = android.R.layout.simple_list_item_1;

        types = new LinkedList<>();
    }

    public BasicListAdapter(int layoutResId) {
        datas = new ArrayList<T>();

        this.layoutResId = layoutResId;

        types = new LinkedList<>();
    }

    public ArrayList<T> getDatas() {
        return datas;
    }

    public boolean contain(T data) {
        return datas.contains(data);
    }

    @Override
    public boolean isEmpty() {
        return datas == null ? true : datas.isEmpty();
    }

    public boolean isEndPosition(int position) {
        return position == getCount() - 1;
    }

    public void setSortComparator(Comparator<T> cmp) {
        this.mComparator = cmp;
        if (mComparator != null && datas != null && !datas.isEmpty() && datas.size() != 1) {
            Collections.sort(datas, mComparator);
            super.notifyDataSetChanged();
        }
    }

    public void sort(Comparator<T> cmp) {
        if (cmp != null && datas != null && !datas.isEmpty() && datas.size() != 1) {
            Collections.sort(datas, cmp);
            super.notifyDataSetChanged();
        }
    }

    /**
     * As in BasicAdapter, these adds do not refresh; call notifyDataSetChanged afterwards.
     */
    public void add(T data) {
        datas.add(data);
    }

    public void add(int position, T data) {
        datas.add(position, data);
    }

    public void addAll(List<T> list) {
        if (list != null) {
            datas.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void addAll(List<T> list, boolean notify) {
        datas.addAll(list);
        if (notify)
            notifyDataSetChanged();
    }

    public void addAll(int position, List<T> list) {
        datas.addAll(position, list);
        notifyDataSetChanged();
    }

    public void addAll(T... list) {
        addAll(Arrays.asList(list));
    }

    public void addAll(int position, T... list) {
        addAll(position, Arrays.asList(list));
    }

    public void remove(T data) {
        datas.remove(data);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        datas.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Replaces every element equal to newData and sends one refresh, whether or not anything
     * matched.
     */
    public void update(T newData) {
        if (newData != null) {
            int j = getCount();
            for (int i = 0; i < j; i++) {
                if (newData.equals(datas.get(i))) {
                    datas.set(i, newData);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void update(int position, T data) {
        if (data != null && position < getCount()) {
            datas.set(position, data);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    public void clear(boolean notify) {
        datas.clear();
        if (notify)
            notifyDataSetChanged();
    }

    /**
     * Rejects null with NullPointerException and returns this so registrations can be chained;
     * each registration is followed by a refresh.
     */
    public BasicListAdapter registerType(Type type) {
        if (type == null) {
            throw new NullPointerException("type can not be null");
        }
        types.add(type);
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per registered type, and one more for the rows that no type matches.
        return types.size() + super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the index of the first matching type, or types.size() for the default layout;
        // with two types, a row matching neither gets view type 2, the last of the three slots
        // counted by getViewTypeCount.
        int j = types.size();
        for (int i = 0; i < j; i++) {
            Type type = types.get(i);
            if (type.checkType(position, getItem(position))) {
                return i;
            }
        }

        return j;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mComparator != null && datas != null && !datas.isEmpty() && datas.size() != 1) {
            Collections.sort(datas, mComparator);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas != null && position < datas.size() ? datas.get(position) : null;
    }

    public T get(int position) {
        return datas != null && position < datas.size() ? datas.get(position) : null;
    }

    public T getLastItem() {
        return isEmpty() ? null : getItem(getCount() - 1);
    }

    @Override
    public long getItemId(int position) {
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is chosen by the same first-match order as getItemViewType, so a recycled
            // view handed back for this row already has the layout the row needs.
            if (getViewTypeCount() == 0) {
                convertView = inflater(parent, layoutResId);
            } else {
                int j = types.size();
                for (int i = 0; i < j; i++) {
                    Type type = types.get(i);
                    if (type.checkType(position, getItem(position))) {
                        convertView = inflater(parent, type.typedLayoutRes);
                        break;
                    }
                }

                if (convertView == null) {
                    convertView = inflater(parent, layoutResId);
                }
            }

            // The holder is created once for each inflated row and kept in the tag, so a recycled
            // view skips both inflation and onViewCreated.
            convertView.setTag(R.id.ViewHolderTagKey, new AbsListViewHolder());

            onViewCreated(convertView);
        }

        AbsListViewHolder holder = (AbsListViewHolder) convertView.getTag(R.id.ViewHolderTagKey);
        // Pointing the holder at convertView each time keeps getContext and getItemView valid.
        holder.updateItemView(convertView);

        if (getViewTypeCount() == 0) {
            bindData(holder, position, getItem(position));
        } else {
            int j = types.size();
            for (int i = 0; i < j; i++) {
                Type type = types.get(i);
                // The first matching type binds and returns at once; the abstract bindData runs
                // only when no type accepts the row.
                if (type.checkType(position, getItem(position))) {
                    type.bindData(holder, position, getItem(position));
                    return convertView;
                }
            }
            bindData(holder, position, getItem(position));
        }

        return convertView;
    }

    public View inflater(ViewGroup parent, int layoutRes) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }

        return mLayoutInflater.inflate(layoutRes, parent, false);
    }

    /**
     * Called once for each newly inflated row, before any data is bound; does nothing by default.
     */
    public void onViewCreated(View itemView) {

    }

    /**
     * Binds a row that no registered type accepts; data is null when the position is past the end.
     */
    public abstract void bindData(AbsListViewHolder viewHolder, int position, T data);
}
