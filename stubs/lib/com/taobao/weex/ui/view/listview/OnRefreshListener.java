// Replacement for the unserved (vendored) Weex list views (com.taobao.weex.ui.view.listview), written for
// the calls of BounceRecyclerView: told when a pull from the start is released past the threshold.
package com.taobao.weex.ui.view.listview;

public interface OnRefreshListener {
    void onRefresh();
}
