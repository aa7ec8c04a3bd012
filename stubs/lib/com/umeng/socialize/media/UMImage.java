// Stand-in for the Umeng share image: keeps the image URL or resource id it is made from.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;
    private final int resourceId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resourceId = 0;
    }

    public UMImage(Context context, int resourceId) {
        this.url = null;
        this.resourceId = resourceId;
    }

    public String getUrl() {
        return url;
    }

    public int getResourceId() {
        return resourceId;
    }
}
