// Replacement for the unserved library com.scwang.smartrefresh (1.0.x API), written for this app's calls:
// builds the header of every refresh layout whose XML holds none.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreater {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
