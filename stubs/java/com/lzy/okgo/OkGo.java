// Stand-in for OkGo 3.0.4: global config (client, common params/headers, retry, cache) and request factory over OkHttp 3.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private final Map<String, Object[]> cache = new ConcurrentHashMap<>();
    private OkHttpClient okHttpClient = new OkHttpClient();
    private HttpParams commonParams = new HttpParams();
    private HttpHeaders commonHeaders = new HttpHeaders();
    private int retryCount = 3;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;

    public static OkGo getInstance() { return INSTANCE; }
    public static <T> GetRequest<T> get(String url) { return new GetRequest<>(url); }
    public static <T> PostRequest<T> post(String url) { return new PostRequest<>(url); }

    /** The cache belongs to the app's data, so a new Application starts without it. */
    public OkGo init(Application app) { cache.clear(); return this; }
    public OkGo setOkHttpClient(OkHttpClient client) { okHttpClient = client; return this; }
    public OkHttpClient getOkHttpClient() { return okHttpClient; }
    /**
     * A negative count is raised to 0 here, whereas the library throws IllegalArgumentException
     * for it.
     */
    public OkGo setRetryCount(int count) { retryCount = Math.max(0, count); return this; }
    public int getRetryCount() { return retryCount; }
    public OkGo setCacheMode(CacheMode mode) { cacheMode = mode; return this; }
    public CacheMode getCacheMode() { return cacheMode; }
    /** Milliseconds a cached body stays usable; -1 = forever. */
    public OkGo setCacheTime(long time) { cacheTime = time; return this; }
    public OkGo addCommonParams(HttpParams params) { commonParams.put(params); return this; }
    public HttpParams getCommonParams() { return commonParams; }
    public OkGo addCommonHeaders(HttpHeaders headers) { commonHeaders.put(headers); return this; }
    public HttpHeaders getCommonHeaders() { return commonHeaders; }
    public Handler getDelivery() { return delivery; }

    public void putCache(String key, Object body) { cache.put(key, new Object[]{System.currentTimeMillis(), body}); }
    public Object getCache(String key) {
        Object[] e = cache.get(key);
        return e == null || cacheTime >= 0 && System.currentTimeMillis() - (Long) e[0] > cacheTime ? null : e[1];
    }

    public void cancelTag(Object tag) { cancelTag(okHttpClient, tag); }
    public static void cancelTag(OkHttpClient client, Object tag) {
        if (client == null || tag == null) return;
        for (Call c : client.dispatcher().queuedCalls()) if (tag.equals(c.request().tag())) c.cancel();
        for (Call c : client.dispatcher().runningCalls()) if (tag.equals(c.request().tag())) c.cancel();
    }
}
