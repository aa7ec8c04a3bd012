/*
 * Wraps a row view for RecyclerView, caches child lookups by id, and carries the row's click
 * listener. The lookup cache is a SparseArray stored in the item view's tag under
 * ViewHolderTagKey, so any holder built around the same view shares the same cache. get(id) calls
 * findViewById only when the cache has no view for that id, and the text helpers build on get.
 */
package com.dalvanix.framework.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.framework.R;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> viewHolder;
    private BasicRecyclerAdapter.OnItemClickListener listener;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        // A view that was wrapped before already carries its cache, so that cache is reused
        // instead of being replaced.
        Object object = itemView.getTag(R.id.ViewHolderTagKey);
        if (object == null) {
            viewHolder = new SparseArray<>();
            itemView.setTag(R.id.ViewHolderTagKey, viewHolder);
        } else {
            viewHolder = (SparseArray<View>) object;
        }
    }

    public View getItemView() {
        return itemView;
    }

    public BasicRecyclerAdapter.OnItemClickListener getOnItemClickListener() {
        return listener;
    }

    public void setOnItemClickListener(BasicRecyclerAdapter.OnItemClickListener onClickListener, int position) {
        // A null listener is ignored, which leaves any earlier listener and its stored position in
        // place.
        if (onClickListener != null) {
            this.listener = onClickListener;
            onClickListener.set(itemView, position);
            itemView.setOnClickListener(onClickListener);
        }
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public View get(int id) {
        View view = viewHolder.get(id);
        // A lookup that finds nothing stores null, so the next call for that id searches again.
        if (view == null) {
            view = itemView.findViewById(id);
            viewHolder.put(id, view);
        }
        return view;
    }

    public TextView text(int id, CharSequence text) {
        // The id must name a TextView or one of its subclasses, otherwise the cast throws
        // ClassCastException.
        TextView tv = (TextView) get(id);
        tv.setText(text);
        return tv;
    }

    public TextView text(int id, int stringId) {
        TextView tv = (TextView) get(id);
        tv.setText(stringId);
        return tv;
    }
}
