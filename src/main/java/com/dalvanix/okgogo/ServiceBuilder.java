/*
 * Collects request settings one by one and turns them into an OkGo GET or POST request. OKGoClient
 * fills a new instance per call and then calls build, which joins the base URL and path, fills in
 * {key} placeholders, and applies the tag, retry count, headers, parameters and cache mode. Two
 * adders depend on the verb already set: URL encoding and the file check read it when called, so
 * setMethod must come before those addParam calls.
 */
package com.dalvanix.okgogo;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

/**
 * ServiceBuilder构造符合要求的Request
 */
public class ServiceBuilder {
    private Method method;

    private String path;
    private LinkedList<String> headers;
    private HttpParams params;
    private int maxRetryTimes;
    private CacheMode cacheMode;
    private String baseUrl;
    private String tag;

    private LinkedHashMap<String, String> pathReplaceMap;

    public ServiceBuilder() {
        this.baseUrl = "";
        this.path = "";
        this.tag = OKGoClient.DEFAULT_TAG;
        // -1 marks that no retry count was set, so build skips it. POST is the verb when no Get or
        // Post annotation is seen.
        this.maxRetryTimes = -1;
        this.method = Method.POST;
        this.headers = new LinkedList<>();
        this.params = new HttpParams();
        this.pathReplaceMap = new LinkedHashMap<>();
    }

    public void setBaseUrl(String baseUrl) {
        // Null is ignored, so the earlier base URL stays.
        if (baseUrl != null) {
            this.baseUrl = baseUrl;
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public void setPath(String path) {
        if (path != null) {
            this.path = path;
        }
    }

    public void addHeader(String header) {
        headers.add(header);
    }

    public void addParam(String key, String value) {
        params.put(key, value, false);
    }

    /**
     * 应使用URLEncode对字符串进行编码，使用{@link java.net.URLEncoder#encode(String, String)}方法
     */
    public void addParam(String key, String value, boolean encode) {
        // Only GET values are encoded; POST values are stored as given. For example, "a b" becomes
        // "a+b". An encoding failure leaves the value unchanged.
        if (encode && method == Method.GET) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (Exception e) {
            }
        }
        params.put(key, value, false);
    }

    public void addParam(String key, File file) {
        // Files are refused for GET, so this check relies on setMethod having run first.
        if (this.method == Method.GET) {
            throw new IllegalArgumentException("Get request can not contain file.");
        }
        params.put(key, file);
    }

    public void addPathReplacer(String key, String value) {
        pathReplaceMap.put(key, value);
    }

    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    public Request build() {
        // The URL is built first because OkGo.get and OkGo.post take it when the request is
        // created.
        String url = buildURL();
        Request request;
        if (method == Method.GET) {
            request = OkGo.get(url);
        } else {
            request = OkGo.post(url);
        }

        request.tag(tag);
        // The retry count is this request's own; without MaxRetryTimes the OkGo instance's count holds.
        if (maxRetryTimes >= 0) {
            request.retryCount(maxRetryTimes);
        }

        for (String header : headers) {
            // Header strings are split on every colon, and only a result of exactly two pieces is
            // applied. So "Accept:text/html" is kept, but "Time:12:30" splits into three pieces
            // and is dropped. Nothing is trimmed, so "A: b" sends the value " b".
            if (header.contains(":")) {
                String headerKeyValue[] = header.split(":");
                if (headerKeyValue.length == 2) {
                    request.headers(headerKeyValue[0], headerKeyValue[1]);
                }
            }
        }

        // All collected parameters are added in one call, after the headers.
        request.params(params);

        if (cacheMode != null) {
            request.cacheMode(cacheMode);
        }

        return request;
    }

    private String buildURL() {
        StringBuilder sbUrl = new StringBuilder();
        // A path with an http(s) scheme is used as given and skips the base URL.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            sbUrl.append(path);
        } else {
            sbUrl.append(baseUrl);
            // Ensures exactly one slash between the base and the path.
            if (!baseUrl.endsWith("/")) {
                sbUrl.append("/");
            }

            // One leading slash is stripped, so base "api" with path "/user", and base "api/" with
            // path "user", both give "api/user".
            sbUrl.append(path.startsWith("/") ? path.substring(1) : path);
        }

        String url = sbUrl.toString();

        Set<String> keys = pathReplaceMap.keySet();

        // Keys are replaced in insertion order across the whole URL, the base included, so
        // "user/{id}" with id 7 gives "user/7". A placeholder with no matching key is left as it
        // is.
        for (String key : keys) {
            // literal replacement of the "{key}" placeholder
            url = url.replace(String.format("{%s}", key), pathReplaceMap.get(key));
        }

        return url;
    }
}
