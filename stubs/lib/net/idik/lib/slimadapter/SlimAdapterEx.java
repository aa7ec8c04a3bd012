// Replacement for the unserved library net.idik.lib.slimadapter, written for this app's calls:
// a SlimAdapter with header views before the data rows (the app adds no footers, so no position
// is a footer).
package net.idik.lib.slimadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SlimAdapterEx extends SlimAdapter {
    /** Header i has view type HEADER_TYPE - i; data rows have types >= 0. */
    private static final int HEADER_TYPE = -1;

    private final List<View> headers = new ArrayList<>();

    public SlimAdapterEx addHeader(View header) {
        headers.add(header);
        notifyDataSetChanged();
        return this;
    }

    public boolean isHeader(int position) {
        return position < headers.size();
    }

    public boolean isFooter(int position) {
        return position >= headers.size() + dataSize();
    }

    @Override
    int dataOffset() {
        return headers.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + dataSize();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) return HEADER_TYPE - position;
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= 0) return super.onCreateViewHolder(parent, viewType);
        View view = headers.get(HEADER_TYPE - viewType);
        // A header inflated without a parent has no layout params; it spans the list's width.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() >= 0) super.onBindViewHolder(holder, position);
    }
}
