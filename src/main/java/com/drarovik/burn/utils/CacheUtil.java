/*
 * Deletes everything inside the app's internal cache, external cache or files directory while
 * keeping the directories themselves.
 */
package com.drarovik.burn.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除应用缓存：内部缓存、外部缓存与 files 目录下的全部内容
 */
public class CacheUtil {

    public static void clearInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    public static void clearExternalCache(Context context) {
        if (FileUtils.isExternalStorageMounted())
            deleteContents(context.getExternalCacheDir());
    }

    public static void clearFiles(Context context) {
        deleteContents(context.getFilesDir());
    }

    private static void deleteContents(File dir) {
        // listFiles gives null for a missing directory or a read error, and a null dir covers an
        // unavailable external cache.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Children go first because a directory can only be deleted once empty; failed deletes
            // are ignored.
            if (file.isDirectory())
                deleteContents(file);
            file.delete();
        }
    }
}
