/*
 * Adds a "sign" parameter to outgoing OkHttp requests. intercept picks a path by method and body
 * class: GET requests get it in the query, form, multipart and JSON bodies are rebuilt with it,
 * and an OkGo progress wrapper has its inner body swapped by reflection. Each path gathers the
 * request's name/value pairs into a map, skipping "data" and "pic". computeSign turns that map
 * into a sorted, joined string for SignUtils. The skipped fields still travel in the request; they
 * just do not count toward the signature.
 */
package com.drarovik.burn.net;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.burn.utils.Logger;
import com.drarovik.burn.utils.SignUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.request.base.ProgressRequestBody;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;

import org.apache.commons.lang3.StringUtils;

/**
 * 授权类 ---- 封装了授权拦截器内要用到相关方法
 */

public class RequestSigner {

    /**
     * Plain Gson with default settings. A JSON body is read as JsonElement values, so a body value
     * 5 is signed as "5" and written back as 5.
     */
    public static final Gson gson = new GsonBuilder().create();
    public static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created lazily by getInstance; the class holds no per-request instance state, so one object
     * serves every call.
     */
    private static RequestSigner instance;

    public static RequestSigner getInstance() {
        if (instance == null) {
            synchronized (RequestSigner.class) {
                // Checked again inside the lock so that a thread that waited on it does not build
                // a second instance.
                if (instance == null) {
                    instance = new RequestSigner();
                }
            }
        }
        return instance;
    }

    /**
     * 对 HttpUrl 生成签名;
     */
    public HttpUrl signUrl(HttpUrl httpUrl) {
        if (httpUrl == null) {
            return null;
        }
        HashMap<String, Object> params = new HashMap<>();
        HttpUrl.Builder builder = httpUrl.newBuilder();
        // Query pairs are read decoded, and a name repeated in the query keeps only its last value
        // in the map; the original query, data and pic included, stays in the builder and sign is
        // appended after it.
        for (int i = 0; i < httpUrl.querySize(); i++) {
            if (!TextUtils.equals(httpUrl.queryParameterName(i), "data") && !TextUtils.equals(httpUrl.queryParameterName(i), "pic")) {
                params.put(httpUrl.queryParameterName(i), httpUrl.queryParameterValue(i));
            }
        }
        String signStr = computeSign(params);
        builder.addEncodedQueryParameter("sign", signStr);
        return builder.build();
    }

    /**
     * 生成签名并返回
     *
     * @return sign
     */
    private String computeSign(HashMap<String, Object> params) {
        List<String> paramsList = new ArrayList<>();
        // With an empty map no pairs and no token entry are added, so the joined text is empty and
        // only the appended key suffix reaches SignUtils.
        if (!ListUtils.isEmpty(params)) {
            for (Map.Entry<String, Object> stringObjectEntry : params.entrySet()) {
                // An entry with a null value is dropped from the signature rather than signed as
                // "null".
                if (stringObjectEntry.getValue() != null) {
                    paramsList.add(stringObjectEntry.getKey() + "=" + stringObjectEntry.getValue().toString());
                }
            }
            paramsList.add("token=YOUR_APP_TOKEN");
        }
        // Sorting is on the whole "name=value" text, token entry included, so HashMap order does
        // not matter; for example {b=2, a=1} gives "a=1&b=2&token=..." before the key suffix, and
        // "a=2" sorts before "ab=1" because '=' is lower than 'b'.
        Collections.sort(paramsList);
        String connParamString = StringUtils.join(paramsList, "&") + "&YOUR_APP_KEY";
        Logger.logDebug("拼接后的字符串:" + StringUtils.join(paramsList, "&"));
        String sign = SignUtils.sign(connParamString);
        LogUtils.d("生成签名:" + sign);
        return sign;
    }

    /**
     * 对 application/json 类型的 RequestBody 添加签名
     */
    public RequestBody signJsonBody(RequestBody requestBody) {
        // A null or empty body reads as "", which Gson parses to null, so the result holds only
        // sign; a body that is not a JSON object makes fromJson throw.
        String oldBodyJson = bodyToString(requestBody);
        HashMap<String, Object> oldMapParams = gson.fromJson(oldBodyJson, new TypeToken<HashMap<String, JsonElement>>() {
        }.getType());
        if (oldMapParams == null) {
            oldMapParams = new HashMap<>();
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> stringObjectEntry : oldMapParams.entrySet()) {
            if (TextUtils.equals(stringObjectEntry.getKey(), "data") || TextUtils.equals(stringObjectEntry.getKey(), "pic")) {
                continue;
            }
            // A string or number is signed as written; a null value is left out by computeSign.
            JsonElement value = (JsonElement) stringObjectEntry.getValue();
            // Booleans also become their text, for example true as "true", while nested objects
            // and arrays are signed as their compact JSON text.
            map.put(stringObjectEntry.getKey(), value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        String signStr = computeSign(map);
        // sign goes into the original parsed map, so data, pic and every other value keep their
        // JSON form in the rewritten body, which is always sent as UTF-8 JSON whatever type the
        // old body had.
        oldMapParams.put("sign", signStr);
        String newBodyJson = gson.toJson(oldMapParams);
        return RequestBody.create(jsonType, newBodyJson);
    }

    /**
     * 对 application/x-www-form-urlencoded 类型的 RequestBody 添加签名
     */
    public FormBody signFormBody(RequestBody requestBody) {
        // The cast comes before the null check; a null input passes the cast and returns null.
        FormBody oldFormBody = (FormBody) requestBody;
        if (oldFormBody == null) {
            return null;
        }
        FormBody.Builder builder = new FormBody.Builder();
        HashMap<String, Object> params = new HashMap<>();
        // All three branches copy the field unchanged, so the rebuilt form keeps every field in
        // order; only the last branch also feeds the signature, and a repeated name signs only its
        // last value.
        for (int i = 0; i < oldFormBody.size(); i++) {
            if (TextUtils.equals(oldFormBody.name(i), "data")) {
                builder.add(oldFormBody.name(i), oldFormBody.value(i));
            } else if (TextUtils.equals(oldFormBody.name(i), "pic")) {
                builder.add(oldFormBody.name(i), oldFormBody.value(i));
            } else {
                builder.add(oldFormBody.name(i), oldFormBody.value(i));
                params.put(oldFormBody.name(i), oldFormBody.value(i));
            }
        }
        String signStr = computeSign(params);
        builder.add("sign", signStr);
        return builder.build();
    }

    /**
     * 对 multipart/form-data 类型的 RequestBody 添加签名
     */
    public MultipartBody signMultipartBody(RequestBody requestBody) {
        MultipartBody oldMultipartBody = (MultipartBody) requestBody;
        if (oldMultipartBody == null) {
            return null;
        }

        List<MultipartBody.Part> oldParts = oldMultipartBody.parts();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        HashMap<String, Object> params = new HashMap<>();
        for (MultipartBody.Part oldPart : oldParts) {
            LogUtils.d("参数拦截器MultipartBody  ========================= part.body.value = " + bodyToString(oldPart.body()));
            LogUtils.d("参数拦截器MultipartBody  ========================= part.type.value = " + oldPart.body().contentType());
            builder.addPart(oldPart);
            if (oldPart.body().contentType() != null && "text".equals(oldPart.body().contentType().type())) {
                Headers headers = oldPart.headers();
                if (!ListUtils.isEmpty(headers)) {
                    for (int j = 0; j < headers.size(); j++) {
                        String hValue = headers.value(j);
                        LogUtils.d("参数拦截器header ========================= header.value = " + hValue);
                        // Parses the field name out of the header value. For example, form-data;
                        // name="page" gives page once backslashes and the surrounding quotes
                        // are stripped.
                        if (hValue.contains("form-data; name=")) {
                            String key = hValue.replace("form-data; name=", "").replaceAll("\\\\", "");
                            if (key.startsWith("\"")) {
                                key = key.substring(1, key.length());
                            }
                            if (key.endsWith("\"")) {
                                key = key.substring(0, key.length() - 1);
                            }
                            LogUtils.d("参数拦截器MultipartBody ========================= key.value = " + key);
                            // Once a usable name is stored the header loop stops; for data or pic
                            // it carries on through the part's remaining headers.
                            if (!TextUtils.equals(key, "data") && !TextUtils.equals(key, "pic")) {
                                // The signed value is the part's body read back as UTF-8 text.
                                params.put(key, bodyToString(oldPart.body()));
                                break;
                            }
                        }
                    }
                }
            }
        }
        String signStr = computeSign(params);
        // The sign part is appended after all copied parts, with only a Content-Disposition header
        // and no content type.
        builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"sign\""), RequestBody.create(null, signStr));
        return builder.build();
    }

    /**
     * 获取 request body 的 String
     */
    public String bodyToString(RequestBody request) {
        // Write failures, a null body included, are printed and swallowed; whatever reached the
        // buffer, possibly nothing, is returned as UTF-8 text.
        Buffer buffer = new Buffer();
        try {
            request.writeTo(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.readUtf8();
    }

    /**
     * Returns an HttpUrl for GET and a replacement RequestBody otherwise, so the caller must check
     * which it got; it never calls chain.proceed. A non-GET request without a body falls through
     * to signJsonBody and gets a JSON body holding only sign.
     */
    public Object intercept(Interceptor.Chain chain) {
        if ("GET".equals(chain.request().method())) {    //拦截get
            return signUrl(chain.request().url());
        }

        RequestBody requestBody = chain.request().body();
        if (requestBody instanceof FormBody) {               // @FormUrlEncoded
            return signFormBody(requestBody);
        }
        if (requestBody instanceof MultipartBody) {          // @Multipart
            return signMultipartBody(requestBody);
        }
        if (requestBody instanceof ProgressRequestBody) {    //Just use OkGo
            return signProgressBody(requestBody);
        }
        return signJsonBody(requestBody);
    }

    private Object signProgressBody(RequestBody requestBody) {
        try {
            // The wrapped body sits in a field named requestBody; it is replaced in place and the
            // same wrapper object is returned.
            Field requestBodyField = requestBody.getClass().getDeclaredField("requestBody");
            requestBodyField.setAccessible(true);
            RequestBody oldRequestBody = (RequestBody) requestBodyField.get(requestBody);
            if (oldRequestBody instanceof FormBody) {
                requestBodyField.set(requestBody, signFormBody(oldRequestBody));
            } else if (oldRequestBody instanceof MultipartBody) {
                requestBodyField.set(requestBody, signMultipartBody(oldRequestBody));
            } else {
                requestBodyField.set(requestBody, signJsonBody(oldRequestBody));
            }
            requestBodyField.setAccessible(false);
            return requestBody;
        } catch (Exception e) {
            return requestBody;
        }
    }
}
