// Replacement for the unserved (vendored) library com.just.library (AgentWeb), written for this
// app's calls: puts a WebView (JavaScript on) with an optional thin progress bar into the given
// parent, loads pages in it, walks its history back, hands <input type=file> picks through the
// activity, and pauses, resumes and destroys it with the activity. The parent gets one
// FrameLayout holding the WebView at index 0 and the progress bar at index 1.
package com.just.library;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AgentWeb {
    private static final int REQUEST_FILE_CHOOSER = 0x2A6E;

    public interface WebCreator {
        WebView get();
    }

    public interface JsInterfaceHolder {
        JsInterfaceHolder addJavaObject(String name, Object object);
    }

    public interface WebLifeCycle {
        void onPause();

        void onResume();

        void onDestroy();
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /** Collects the settings of the chain; createAgentWeb builds the views. */
    public static final class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean indicator;
        private Integer indicatorColor;
        private WebViewClient webViewClient = new WebViewClient();

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder useDefaultIndicator() {
            indicator = true;
            return this;
        }

        public Builder setIndicatorColor(int color) {
            indicatorColor = color;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }

    private final Activity activity;
    private final WebView webView;
    private ValueCallback<Uri[]> fileCallback;
    private boolean destroyed;

    private AgentWeb(Builder builder) {
        activity = builder.activity;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(builder.webViewClient);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        final ProgressBar progressBar;
        if (builder.indicator) {
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            if (builder.indicatorColor != null) progressBar.setProgressTintList(ColorStateList.valueOf(builder.indicatorColor));
            int height = (int) (2 * activity.getResources().getDisplayMetrics().density);
            frame.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        } else {
            progressBar = null;
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar == null) return;
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (fileCallback != null) fileCallback.onReceiveValue(null);
                fileCallback = callback;
                activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
                return true;
            }
        });
        builder.parent.addView(frame, builder.layoutParams);
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    public WebCreator getWebCreator() {
        return () -> webView;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder() {
            @Override
            public JsInterfaceHolder addJavaObject(String name, Object object) {
                webView.addJavascriptInterface(object, name);
                return this;
            }
        };
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            @Override
            public void onPause() {
                webView.onPause();
            }

            @Override
            public void onResume() {
                webView.onResume();
            }

            @Override
            public void onDestroy() {
                destroy();
            }
        };
    }

    /** Goes one page back in the WebView's history; false when there is none. */
    public boolean back() {
        if (!webView.canGoBack()) return false;
        webView.goBack();
        return true;
    }

    /** BACK goes back in the history (true) when there is one; any other key is not handled. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    /** Hands the activity's result for a file chooser this web page opened back to the page. */
    public void uploadFileResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || fileCallback == null) return;
        fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        fileCallback = null;
    }

    public void clearWebCache() {
        webView.clearCache(true);
    }

    /** Destroys the WebView; it runs in this app's main process, which is left running. */
    public void destroyAndKill() {
        destroy();
    }

    private void destroy() {
        if (destroyed) return;
        destroyed = true;
        if (webView.getParent() instanceof ViewGroup) ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }
}
