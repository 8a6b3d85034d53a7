/*
 * Reads a string meta-data entry from the app's manifest, returning an empty string whenever it
 * cannot be found.
 */
package com.drarovik.burn.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取清单中 application 的 meta-data（渠道号 UMENG_CHANNEL 等）
 */
public class ChannelUtil {

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns the default for a value stored as another type, so a purely
            // numeric meta-data value gives an empty string.
            return info.metaData == null ? "" : info.metaData.getString(key, "");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("获取meta-data异常:" + e.getMessage(), e);
            return "";
        }
    }
}
