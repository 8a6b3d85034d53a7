/*
 * Forwards each call unchanged to the same-named static method on PrefsStore, so callers of either
 * class get identical results.
 */
package com.drarovik.burn.utils;

import android.content.Context;

/**
 * PrefsStore 的另一个名字
 */
public class SharedPrefUtil {

    public static PrefsStore getInstance(Context context) {
        return PrefsStore.getInstance(context);
    }

    public static PrefsStore getInstance() {
        return PrefsStore.getInstance();
    }

    public static void recordEvent(String module, String stayDuration) {
        PrefsStore.recordEvent(module, stayDuration);
    }
}
