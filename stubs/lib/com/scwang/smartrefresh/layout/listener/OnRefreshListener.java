// Replacement for the unserved library com.scwang.smartrefresh (1.0.x API), written for this app's calls:
// told when a refresh starts.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
