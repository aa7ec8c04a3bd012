/*
 * Base list adapter that keeps items in its own ArrayList, can keep them sorted, and leaves row
 * creation to subclasses through buildView. Each call to notifyDataSetChanged re-sorts with the
 * stored comparator before the list refreshes, so mutators that notify also restore the order. The
 * static getViewFromViewHolder offers a per-row child-view cache kept in the row's tag.
 */
package com.dalvanix.framework.common.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvanix.framework.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BasicAdapter<T> extends BaseAdapter {
    /**
     * When set, the list is re-sorted on each notify, so positions used in add(int, T) or
     * update(int, T) may move afterwards.
     */
    private Comparator<T> mComparator;
    private LayoutInflater mLayoutInflater;
    private ArrayList<T> datas;

    public BasicAdapter() {
        datas = new ArrayList<T>();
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
        // Calls the parent notify directly because the list was just sorted; lists of size 0 or 1
        // are left as they are, and no refresh is sent for them.
        if (mComparator != null && datas != null && !datas.isEmpty() && datas.size() != 1) {
            Collections.sort(datas, mComparator);
            super.notifyDataSetChanged();
        }
    }

    public void sort(Comparator<T> cmp) {
        // One-off sort with the given comparator; the stored comparator stays and re-sorts on the
        // next notify.
        if (cmp != null && datas != null && !datas.isEmpty() && datas.size() != 1) {
            Collections.sort(datas, cmp);
            super.notifyDataSetChanged();
        }
    }

    public void add(T data) {
        // No refresh is sent; callers must call notifyDataSetChanged after one or more adds.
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

    public void update(T newData) {
        if (newData != null) {
            // Replaces every element equal to newData, so the item's equals decides which rows
            // match; one refresh is sent even if nothing matched.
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
        // Only the upper bound is checked; a negative position reaches ArrayList.set, which
        // throws.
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
        // Positions at or past the end return null instead of throwing; negative positions still
        // throw.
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
        // Ids follow the position and start at 1, so they change with inserts or sorts.
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent, getItem(position));
    }

    public abstract View buildView(int position, View convertView, ViewGroup parent, T data);

    @SuppressWarnings("unchecked")
    public static <T extends View> T getViewFromViewHolder(View parentView, int viewId) {
        // The cache lives in the row's tag under ViewHolderTagKey and is created on first use; if
        // that tag slot holds another type, the cast fails.
        SparseArray<View> viewHolder = (SparseArray<View>) parentView.getTag(R.id.ViewHolderTagKey);
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            parentView.setTag(R.id.ViewHolderTagKey, viewHolder);
        }

        View childView = viewHolder.get(viewId);
        if (childView == null) {
            childView = parentView.findViewById(viewId);
            viewHolder.put(viewId, childView);
        }

        return (T) childView;
    }

    public View inflater(ViewGroup parent, int layoutRes) {
        // Created from the first parent's context and reused for later inflations.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }

        return mLayoutInflater.inflate(layoutRes, parent, false);
    }
}
