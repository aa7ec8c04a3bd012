// Replacement for the unserved (vendored) Weex list views (com.taobao.weex.ui.view.listview), written for
// the calls of BounceRecyclerView: the RecyclerView inside a bounce view.
package com.taobao.weex.ui.view.listview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class WXRecyclerView extends RecyclerView {

    public WXRecyclerView(Context context) {
        super(context);
    }

    /** Type 1, the only one passed here, is a plain list laid out along orientation. */
    public void initView(Context context, int type, int orientation) {
        setLayoutManager(new LinearLayoutManager(context, orientation, false));
    }
}
