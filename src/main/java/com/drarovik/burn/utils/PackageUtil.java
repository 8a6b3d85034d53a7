/*
 * Delegates to ChannelUtil, with the same empty-string result when the entry is absent.
 */
package com.drarovik.burn.utils;

import android.content.Context;

public class PackageUtil {

    public static String getAppMetaData(Context context, String key) {
        return ChannelUtil.getMetaData(context, key);
    }
}
