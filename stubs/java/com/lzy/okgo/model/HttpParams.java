// Stand-in for OkGo 3.0.4 HttpParams: ordered multi-valued request parameters.
package com.lzy.okgo.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {
    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();

    public void put(HttpParams params) {
        // Copies each value list, where OkGo's putAll shares the lists with the source.
        if (params != null) for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) urlParamsMap.put(e.getKey(), new ArrayList<>(e.getValue()));
    }
    public void put(Map<String, String> params, boolean... isReplace) {
        if (params != null) for (Map.Entry<String, String> e : params.entrySet()) put(e.getKey(), e.getValue(), isReplace);
    }
    public void put(String key, String value, boolean... isReplace) {
        if (key == null || value == null) return;
        List<String> list = urlParamsMap.get(key);
        if (list == null) urlParamsMap.put(key, list = new ArrayList<>());
        if (isReplace.length == 0 || isReplace[0]) list.clear();
        list.add(value);
    }
    public void put(String key, int value, boolean... isReplace) { put(key, String.valueOf(value), isReplace); }
    public void put(String key, long value, boolean... isReplace) { put(key, String.valueOf(value), isReplace); }
}
