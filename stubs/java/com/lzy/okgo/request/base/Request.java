// Stand-in for OkGo 3.0.4 Request: builds the OkHttp call (tag, common + own params, common headers) and runs it with retry, cache and main-thread callbacks.
package com.lzy.okgo.request.base;

import android.os.Handler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import okhttp3.Call;
import okhttp3.HttpUrl;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final HttpParams params = new HttpParams();
    protected Object tag;
    protected Converter<T> converter;
    private Call rawCall;

    public Request(String url) { this.url = url; params.put(OkGo.getInstance().getCommonParams()); }

    public R tag(Object tag) { this.tag = tag; return (R) this; }
    public R params(HttpParams p) { params.put(p); return (R) this; }
    public R params(Map<String, String> p, boolean... isReplace) { params.put(p, isReplace); return (R) this; }
    public R params(String key, String value, boolean... isReplace) { params.put(key, value, isReplace); return (R) this; }
    public R params(String key, int value, boolean... isReplace) { params.put(key, value, isReplace); return (R) this; }
    public R params(String key, long value, boolean... isReplace) { params.put(key, value, isReplace); return (R) this; }
    public R converter(Converter<T> converter) { this.converter = converter; return (R) this; }

    /** The url with every parameter as query; the GET url and the cache key of the request. */
    public String getCacheKey() {
        HttpUrl.Builder b = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) for (String v : e.getValue()) b.addQueryParameter(e.getKey(), v);
        return b.build().toString();
    }

    protected abstract okhttp3.Request.Builder generateRequest();

    public Call getRawCall() {
        // Built once and returned again on later calls, unlike OkGo, whose getRawCall builds a new
        // call every time.
        if (rawCall == null) {
            okhttp3.Request.Builder b = generateRequest().tag(tag);
            for (Map.Entry<String, String> h : OkGo.getInstance().getCommonHeaders().headersMap.entrySet()) b.header(h.getKey(), h.getValue());
            rawCall = OkGo.getInstance().getOkHttpClient().newCall(b.build());
        }
        return rawCall;
    }

    public <E> E adapt(CallAdapter<T, E> adapter) { return adapter.adapt(this); }

    /** Converts a raw response (404 / 5xx fail) and closes it. */
    public T parse(okhttp3.Response response) throws Throwable {
        try {
            if (response.code() == 404 || response.code() >= 500) throw HttpException.NET_ERROR();
            return converter.convertResponse(response);
        } finally {
            response.close();
        }
    }

    public void execute(final Callback<T> callback) {
        converter = callback;
        OkGo.getInstance().getDelivery().post(() -> {
            callback.onStart(this);
            enqueue(callback, OkGo.getInstance().getRetryCount());
        });
    }

    private void enqueue(final Callback<T> callback, final int retries) {
        getRawCall().enqueue(new okhttp3.Callback() {
            @Override public void onFailure(Call call, IOException e) {
                // Retries on any IOException unless the call is cancelled, unlike OkGo, which
                // retries only socket timeouts and reports no error once the call is cancelled.
                if (retries > 0 && !call.isCanceled()) {
                    rawCall = call.clone();
                    enqueue(callback, retries - 1);
                } else deliver(callback, null, e);
            }
            @Override public void onResponse(Call call, okhttp3.Response response) {
                T body;
                try {
                    body = parse(response);
                } catch (Throwable t) {
                    deliver(callback, null, t);
                    return;
                }
                if (OkGo.getInstance().getCacheMode() == CacheMode.REQUEST_FAILED_READ_CACHE) OkGo.getInstance().putCache(getCacheKey(), body);
                deliver(callback, Response.success(body), null);
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> success, final Throwable error) {
        OkGo go = OkGo.getInstance();
        final Object cached = error != null && go.getCacheMode() == CacheMode.REQUEST_FAILED_READ_CACHE ? go.getCache(getCacheKey()) : null;
        go.getDelivery().post(() -> {
            if (success != null) callback.onSuccess(success);
            else if (cached != null) callback.onCacheSuccess(Response.success((T) cached));
            else callback.onError(Response.error(error));
            callback.onFinish();
        });
    }
}
