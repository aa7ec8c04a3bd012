// Replacement for the unserved library com.scwang.smartrefresh (1.0.x API), written for this app's calls:
// the refresh layout as its listeners, header and footer see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();

    void finishLoadmore();

    boolean isRefreshing();

    boolean isLoading();
}
