// Stand-in for OkGo 3.0.4 HttpLoggingInterceptor: logs requests / responses to java.util.logging at the chosen detail.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {
    public enum Level { NONE, BASIC, HEADERS, BODY }

    private final Logger logger;
    private volatile Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) { logger = Logger.getLogger(tag); }
    public void setPrintLevel(Level level) { printLevel = level; }
    public void setColorLevel(java.util.logging.Level level) { colorLevel = level; }

    @Override public Response intercept(Chain chain) throws IOException {
        Request req = chain.request();
        Level level = printLevel;
        if (level == Level.NONE) return chain.proceed(req);
        StringBuilder sb = new StringBuilder("--> ").append(req.method()).append(' ').append(req.url());
        if (level != Level.BASIC) sb.append('\n').append(req.headers());
        // Logs any request body, binary too, where OkGo prints only text bodies and omits the
        // rest.
        if (level == Level.BODY && req.body() != null) {
            Buffer b = new Buffer();
            req.body().writeTo(b);
            sb.append(b.readUtf8());
        }
        log(sb.toString());
        long start = System.nanoTime();
        Response res;
        try {
            res = chain.proceed(req);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        sb = new StringBuilder("<-- ").append(res.code()).append(' ').append(res.message()).append(' ').append(req.url())
                .append(" (").append((System.nanoTime() - start) / 1000000).append("ms)");
        if (level != Level.BASIC) sb.append('\n').append(res.headers());
        // Prints a body of any type but only its first 1 MiB, where OkGo prints whole text bodies
        // only.
        if (level == Level.BODY) sb.append(res.peekBody(1 << 20).string());
        log(sb.toString());
        return res;
    }

    private void log(String msg) { logger.log(colorLevel, msg); }
}
