// Replacement for the unserved (vendored) library com.just.library (AgentWeb), written for this
// app's calls: a layout that supplies the container and the WebView for AgentWeb.
package com.just.library;

import android.view.ViewGroup;
import android.webkit.WebView;

public interface IWebLayout {
    ViewGroup getLayout();

    WebView getWeb();
}
