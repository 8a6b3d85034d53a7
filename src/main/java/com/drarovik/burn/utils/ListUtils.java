/*
 * Null-or-empty checks for strings, collections, maps and OkHttp headers.
 */
package com.drarovik.burn.utils;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Map;

import okhttp3.Headers;

/**
 * 判空工具：null、空字符串、空集合都算空
 */
public class ListUtils {

    /**
     * Overloads are picked by the static type, so a String held in an Object variable reaches this
     * one, and "" then counts as non-empty.
     */
    public static boolean isEmpty(Object o) {
        return o == null;
    }

    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Headers h) {
        return h == null || h.size() == 0;
    }
}
