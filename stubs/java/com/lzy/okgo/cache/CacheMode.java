// Stand-in for OkGo 3.0.4 CacheMode: NO_CACHE, or serve the last good body of the same request when the network fails.
package com.lzy.okgo.cache;

public enum CacheMode { NO_CACHE, REQUEST_FAILED_READ_CACHE }
