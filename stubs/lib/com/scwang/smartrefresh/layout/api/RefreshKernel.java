// Replacement for the unserved library com.scwang.smartrefresh (1.0.x API), written for this app's calls:
// the handle a header or footer gets back to the layout it sits in.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
