/*
 * Blocking HTTP helpers that send through OkGo's shared OkHttpClient, so interceptors configured
 * on that client apply to these calls too. Both the GET and the form POST first merge OkGo's
 * common parameters with the call's own, then execute and read the whole body as text;
 * JsonResponseParser additionally parses that text into HttpResponse of the requested data type.
 */
package com.drarovik.burn.net;

import android.content.res.Resources;

import com.drarovik.burn.net.convert.JsonHelper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 同步请求（在后台线程调用），经 OkGo 的 OkHttpClient 发出，因此同样签名并改写地址
 */
public class ApiClient {

    /** GET，参数拼到 query，返回响应文本 */
    public static String get(Resources res, int urlId, Map<String, Object> params) throws IOException {
        HttpUrl.Builder url = HttpUrl.get(res.getString(urlId)).newBuilder();
        // Values go through String.valueOf, so a null value is sent as the text null.
        for (Map.Entry<String, Object> e : withCommon(params).entrySet()) url.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        return execute(new Request.Builder().url(url.build()));
    }

    /** OkGo 的公共参数（mark、client、version）在前，本次参数在后 */
    private static Map<String, Object> withCommon(Map<String, Object> params) {
        // LinkedHashMap keeps order: common keys first, and a call parameter with the same key
        // replaces the common value without moving it, e.g. common version=3 plus call version=4
        // sends a single version=4 in the common position.
        Map<String, Object> all = new LinkedHashMap<>();
        // Only the first value of each common parameter is sent.
        for (Map.Entry<String, List<String>> e : OkGo.getInstance().getCommonParams().urlParamsMap.entrySet()) all.put(e.getKey(), e.getValue().get(0));
        all.putAll(params);
        return all;
    }

    private static String execute(Request.Builder request) throws IOException {
        // try-with-resources closes the response once the body has been read fully into a string.
        try (okhttp3.Response response = OkGo.getInstance().getOkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** POST 表单并把返回解析成 HttpResponse<T>；type 为空时按 clazz 解析 data */
    public static class JsonResponseParser<T> {
        private final Type type;

        public JsonResponseParser(Type type, Class<T> clazz) {
            // A non-null type wins, which allows parameterized data such as a list; otherwise the
            // plain class is used.
            this.type = type != null ? type : clazz;
        }

        public HttpResponse<T> post(Resources res, int urlId, Map<String, Object> params, Object tag) throws IOException {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, Object> e : withCommon(params).entrySet()) body.add(e.getKey(), String.valueOf(e.getValue()));
            String json = execute(new Request.Builder().url(res.getString(urlId)).post(body.build()).tag(tag));
            // Builds HttpResponse<type> at runtime so the parser fills data with the right class;
            // the tag set above is carried on the OkHttp request.
            return JsonHelper.fromJsonType(json, TypeToken.getParameterized(HttpResponse.class, type).getType());
        }
    }
}
