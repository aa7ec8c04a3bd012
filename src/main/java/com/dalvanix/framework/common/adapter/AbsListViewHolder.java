/*
 * Holds one list row view and caches its child views by id, so repeated lookups skip findViewById.
 * updateItemView must be called before get or text. Cached children stay when the item view is
 * replaced, so a holder should stay with one row view.
 */
package com.dalvanix.framework.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class AbsListViewHolder {
    private View itemView;
    private SparseArray<View> viewHolder = new SparseArray<>();

    public void updateItemView(View itemView) {
        this.itemView = itemView;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public View getItemView() {
        return itemView;
    }

    public View get(int id) {
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = itemView.findViewById(id);
            viewHolder.put(id, childView);
        }

        return childView;
    }

    public TextView text(int id, CharSequence text) {
        TextView view = (TextView) get(id);
        view.setText(text);
        return view;
    }

    public TextView text(int id, int textRes) {
        TextView view = (TextView) get(id);
        view.setText(textRes);
        return view;
    }
}
