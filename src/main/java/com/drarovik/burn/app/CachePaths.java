/*
 * Builds three cache subdirectory paths once, when the class loads, under the FileUtils cache
 * directory; loading it before App.onCreate sets the context makes requireContext throw.
 */
package com.drarovik.burn.app;

import com.drarovik.burn.utils.FileUtils;

public class CachePaths {
    /**
     * 一般临时数据缓存路径
     */
    public static String cacheDir = FileUtils.getCacheDirectory(App.requireContext())+"/cache";

    /**
     * 离线数据缓存路径
     */
    public static String offlineDir = FileUtils.getCacheDirectory(App.requireContext())+"/offline";

    /**
     * 音频缓存路径
     */
    public static String audioDir = FileUtils.getCacheDirectory(App.requireContext())+"/audio";
}
