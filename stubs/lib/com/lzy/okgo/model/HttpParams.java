// Replacement for the unserved library OkGo (com.lzy.okgo), written for this app's calls: the text
// and file parameters of a request.
package com.lzy.okgo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HttpParams {
    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, List<File>> fileParamsMap = new LinkedHashMap<>();

    /** isReplace true drops earlier values of the key; false adds the value beside them. */
    public void put(String key, String value, boolean isReplace) {
        List<String> values = urlParamsMap.get(key);
        if (values == null || isReplace) urlParamsMap.put(key, values = new ArrayList<>());
        values.add(value);
    }

    public void put(String key, File file) {
        List<File> files = fileParamsMap.get(key);
        if (files == null) fileParamsMap.put(key, files = new ArrayList<>());
        files.add(file);
    }
}
