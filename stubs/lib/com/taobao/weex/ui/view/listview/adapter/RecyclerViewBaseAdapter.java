// Replacement for the unserved (vendored) Weex list views (com.taobao.weex.ui.view.listview), written for
// the calls of BounceRecyclerView and RefreshAdapterWrapper: the base of the adapters a Weex list
// is given, whose rows are ListBaseViewHolders.
package com.taobao.weex.ui.view.listview.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class RecyclerViewBaseAdapter extends RecyclerView.Adapter<ListBaseViewHolder> {
}
