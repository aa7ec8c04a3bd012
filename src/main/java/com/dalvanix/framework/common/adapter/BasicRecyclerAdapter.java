/*
 * Binds an ArrayList of items to a RecyclerView, inflating one row layout per item and leaving
 * subclasses to fill each row in bindData. When the list is null or empty and an empty view has
 * been set, the adapter reports a single row of its own view type that shows that view. Most
 * mutators change the list and then call notifyDataSetChanged, but add(T), add(int, T) and
 * setDatas do not, so callers must notify after them. Each holder gets one forwarding click
 * listener that reads the adapter's current listener when clicked.
 */
package com.dalvanix.framework.common.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BasicRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    /**
     * May become null through the list constructor or setDatas; isEmpty, getItem and getItemCount
     * allow for that, but the add, remove and clear methods dereference it directly.
     */
    private ArrayList<T> datas;

    /**
     * Stays -1 until a constructor or setLayoutRes sets it, and onCreateViewHolder inflates it for
     * every data row, so it must be set before non-empty data is shown.
     */
    private int layoutResId = -1;

    /**
     * Read only when a row is clicked, through the forwarding listener built in onBindViewHolder,
     * so replacing it also affects rows that are already bound.
     */
    private OnItemClickListener onItemClickListener;

    private Comparator<T> mComparator;
    private LayoutInflater mLayoutInflater;

    private View mEmptyView;

    public BasicRecyclerAdapter() {
        this.datas = new ArrayList<>();
    }

    public BasicRecyclerAdapter(ArrayList<T> data) {
        // The caller's list itself becomes the backing list, so the caller's later changes to it
        // appear once the adapter is notified.
        this.datas = data;
    }

    public BasicRecyclerAdapter(int layoutResId) {
        this();
        this.layoutResId = layoutResId;
    }

    public BasicRecyclerAdapter(int layoutResId, ArrayList<T> data) {
        this(data);
        this.layoutResId = layoutResId;
    }

    public void setEmptyView(View mEmptyView) {
        this.mEmptyView = mEmptyView;
        // Notifies only when empty, because only then does the count change, from 0 to 1, to show
        // the empty row.
        if (isEmpty()) {
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        notifyDataSetChanged();
    }

    public void setDatas(ArrayList<T> datas) {
        // Does not notify, so the caller must refresh the view after swapping the list.
        this.datas = datas;
    }

    public void setLayoutRes(int res) {
        layoutResId = res;
    }

    public ArrayList<T> getDatas() {
        return datas;
    }

    public boolean contain(T t) {
        return datas.contains(t);
    }

    public boolean isEmpty() {
        return datas == null || datas.isEmpty();
    }

    public boolean isEndPosition(int position) {
        // The count includes the empty row, so with no data and an empty view set, position 0 is
        // the end position.
        return position == getItemCount() - 1;
    }

    public void setSortComparator(Comparator<T> comparator) {
        this.mComparator = comparator;
        // The comparator is stored even when the list is too short to sort; null, empty and
        // one-item lists skip both the sort and the notify.
        if (comparator != null && datas != null && !datas.isEmpty() && datas.size() != 1) {
            Collections.sort(datas, comparator);
            super.notifyDataSetChanged();
        }
    }

    public void sort(Comparator<T> comparator) {
        // Same as setSortComparator, but the comparator is not stored.
        if (comparator != null && datas != null && !datas.isEmpty() && datas.size() != 1) {
            Collections.sort(datas, comparator);
            super.notifyDataSetChanged();
        }
    }

    public void add(T t) {
        datas.add(t);
    }

    public void add(int index, T data) {
        datas.add(index, data);
    }

    public void addAll(List<T> data) {
        if (data != null) {
            datas.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void addAll(List<T> data, boolean refresh) {
        // Unlike addAll(List), this does not skip a null list; datas.addAll(null) throws a
        // NullPointerException.
        datas.addAll(data);
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public void addAll(int index, List<T> data) {
        datas.addAll(index, data);
        notifyDataSetChanged();
    }

    public void addAll(T... data) {
        // An empty array adds nothing, yet the list version still notifies.
        addAll(Arrays.asList(data));
    }

    public void addAll(int index, T... data) {
        addAll(index, Arrays.asList(data));
    }

    public void remove(T t) {
        // With T as Integer, a call such as remove(5) resolves to remove(int index), because Java
        // overload resolution prefers the exact primitive match.
        datas.remove(t);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        datas.remove(index);
        notifyDataSetChanged();
    }

    public void update(T t) {
        if (t != null) {
            int count = datas == null ? 0 : datas.size();
            for (int i = 0; i < count; i++) {
                // Replaces every element that equals t, so several equal elements all take the new
                // instance; the adapter is notified even when nothing matched.
                if (t.equals(datas.get(i))) {
                    datas.set(i, t);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void update(int index, T t) {
        if (t != null) {
            // An index at or past the size is silently ignored, but a negative index reaches
            // datas.set and throws IndexOutOfBoundsException.
            if (datas != null && index < datas.size()) {
                datas.set(index, t);
                notifyDataSetChanged();
            }
        }
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    public void clear(boolean refresh) {
        datas.clear();
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public T getItem(int position) {
        // Positions at or beyond the size give null; a negative position passes this check and
        // makes get throw.
        return datas == null ? null : (datas.size() > position ? datas.get(position) : null);
    }

    public T get(int position) {
        return datas == null ? null : (datas.size() > position ? datas.get(position) : null);
    }

    public T getLastItem() {
        // When the list is not empty, getItemCount is its size, so this reads index size - 1.
        return isEmpty() ? null : getItem(getItemCount() - 1);
    }

    /**
     * Called only for data rows, never for the empty row.
     */
    public abstract void bindData(@NonNull RecyclerViewHolder holder, int position,
                                  @NonNull T data);

    @Override
    public int getItemCount() {
        // For example, an empty list with an empty view gives 1, an empty list without one gives
        // 0, and three items give 3 whether or not an empty view is set.
        return datas == null ? (mEmptyView != null ? 1 : 0)
                : datas.size() == 0
                ? (mEmptyView != null ? 1 : 0)
                : datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The empty row has a view type of its own, so its holder is never reused for data rows.
        return isEmpty() ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        // Each id depends only on the position, so position 0 gets id 1.
        return position + 1;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // onCreateViewHolder被调用说明至少有一项。
        if (isEmpty()) {
            // In the empty state every position is the empty row, and this holder wraps the single
            // shared empty view.
            return new RecyclerViewHolder(mEmptyView);
        }
        View view =
                LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // Runs once per inflated row, before that row is first bound.
        onViewCreate(view);
        return new RecyclerViewHolder(view);
    }

    public void onViewCreate(View view) {

    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // The empty row gets neither a click listener nor bindData.
        if (!isEmpty()) {
            // The first bind of a holder creates its forwarding listener; later binds reuse that
            // listener and only update the position it will report.
            if (holder.getOnItemClickListener() == null) {
                holder.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(view, position);
                        }
                    }
                }, position);
            } else {
                holder.setOnItemClickListener(holder.getOnItemClickListener(), position);
            }
            // Reached only when the list has items, so getItem returns a non-null value for a
            // position below the size unless the list holds a null element.
            bindData(holder, position, getItem(position));
        }
    }

    /**
     * Keeps the view and position that the holder last passed to set, and on a click reports those
     * instead of the clicked view argument.
     */
    public static abstract class OnItemClickListener implements View.OnClickListener {
        private View view;

        private int position;

        protected void set(View view, int position) {
            this.view = view;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            onItemClick(view, position);
        }

        public abstract void onItemClick(View view, int position);
    }

}
