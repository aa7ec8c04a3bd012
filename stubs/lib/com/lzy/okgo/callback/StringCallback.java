// Replacement for the unserved library OkGo (com.lzy.okgo), written for this app's calls: the body as
// text.
package com.lzy.okgo.callback;

public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }
}
