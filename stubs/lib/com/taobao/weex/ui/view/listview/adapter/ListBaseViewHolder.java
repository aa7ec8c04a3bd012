// Replacement for the unserved (vendored) Weex list views (com.taobao.weex.ui.view.listview), written for
// the calls of RefreshAdapterWrapper: the view holder of every row of a Weex list.
package com.taobao.weex.ui.view.listview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListBaseViewHolder extends RecyclerView.ViewHolder {

    /** RecyclerView records each holder's view type itself, so viewType needs no keeping here. */
    public ListBaseViewHolder(View itemView, int viewType) {
        super(itemView);
    }
}
