/*
 * Implements IWebLayout with both methods returning null, so it supplies neither a layout
 * container nor a web view.
 */
package com.just.library;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AbsWebLayout implements IWebLayout{

    @Override
    public @NonNull ViewGroup getLayout() {
        return null;
    }

    @Override
    public @Nullable
    WebView getWeb() {
        return null;
    }

}
