/*
 * Converts an OkHttp response into the caller's target type for OkGo. convertResponse first peeks
 * at the body without consuming it and throws ResponeException if a JSON object carries code
 * -40404. It then resolves the target type and parses: String, JSONObject and JSONArray take the
 * raw text, other types go through JsonHelper's Gson. HttpResponse wrappers with a non-Void
 * payload are also checked for success.
 */
package com.drarovik.burn.net.convert;

import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.exception.ResponeException;
import com.google.gson.stream.JsonReader;
import com.lzy.okgo.convert.Converter;

import java.io.EOFException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description:OkGo 通用解析器抽象类
 */

public class ResponseConverter<T> implements Converter<T> {

    private static final Charset utf8Charset = Charset.forName("UTF-8");
    /**
     * Resolved in convertResponse when only the no-argument constructor was used, then reused on
     * later calls.
     */
    private Type type;
    private Class<T> clazz;

    public ResponseConverter() {
    }

    public ResponseConverter(Type type) {
        this.type = type;
    }

    public ResponseConverter(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * 该方法运行在子线程中,可以直接阻塞
     */
    @Override
    public T convertResponse(Response response) throws Throwable {
        checkError(response);
        if (type == null) {
            if (clazz == null) {
                // Works from a subclass that fixes T, for example new ResponseConverter<Foo>(){},
                // whose generic superclass ResponseConverter<Foo> yields Foo.
                Type genType = getClass().getGenericSuperclass();
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            } else {
                // With a Class given, type stays null, so each call parses straight to that class.
                return parseAsClass(response, clazz);
            }
        }
        if (type instanceof ParameterizedType) {
            return parseAsParameterized(response, (ParameterizedType) type);
        } else if (type instanceof Class<?>) {
            return parseAsClass(response, (Class<?>) type);
        } else {
            return parseAsType(response, type);
        }
    }

    /**
     * 判断是否有错误
     * 如果有错，应该抛出异常
     */
    private void checkError(Response response) throws Exception {
        // The peeked text is a copy; the original stream is left for the parsers below.
        String bodyText = response.body() == null ? null : readBodyString(response.body());
        // Only a JSON object can carry the code. An empty body, an array or plain text goes on to
        // the target type.
        if (bodyText != null && bodyText.trim().startsWith("{")) {
            JSONObject jsonObject = new JSONObject(bodyText);
            // Only -40404 is raised here, for ApiCallback to send the user to login; any other
            // code is checked later only when the target is an HttpResponse with a non-Void
            // payload.
            if (jsonObject.has("code") && jsonObject.getInt("code") == -40404) {
                //特殊处理授权信息失效
                throw new ResponeException(jsonObject.getInt("code"), jsonObject.getString("message"));
            }
        }
    }

    private T parseAsClass(Response response, Class<?> rawType) throws Exception {
        if (rawType == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        // String, JSONObject and JSONArray read the whole body as text and bypass Gson.
        if (rawType == String.class) return (T) body.string();
        if (rawType == JSONObject.class) return (T) new JSONObject(body.string());
        if (rawType == JSONArray.class) return (T) new JSONArray(body.string());
        // Other classes are streamed through JsonHelper, and the response is closed after parsing.
        T t = (T) JsonHelper.fromJsonReader(jsonReader, rawType);
        response.close();
        return t;
    }

    private T parseAsType(Response response, Type type) throws Exception {
        if (type == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        T t = (T) JsonHelper.fromJsonReader(jsonReader, type);
        response.close();
        return t;
    }

    private T parseAsParameterized(Response response, ParameterizedType parameterized) throws Exception {
        if (parameterized == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        Type rawType = parameterized.getRawType();                                  //泛型的实际类型
        Type typeArgument = parameterized.getActualTypeArguments()[0];              //泛型的参数
        // Only HttpResponse wrappers get a success check; any other generic type, such as
        // List<Foo>, is parsed and returned as is.
        if (rawType != HttpResponse.class) {
            T t = (T) JsonHelper.fromJsonReader(jsonReader, parameterized);
            response.close();
            return t;                                                               //对于只是需要数据的内容，不需要处理code直接返回的，走这里
        } else {
            // HttpResponse<Void> is parsed as a raw HttpResponse and returned without checking
            // success.
            if (typeArgument == Void.class) {
                HttpResponse simpleResponse = (HttpResponse) JsonHelper.fromJsonReader(jsonReader, HttpResponse.class);
                response.close();
                return (T) simpleResponse;                                          //不需要处理code直接返回
            } else {
                HttpResponse httpResponse = (HttpResponse) JsonHelper.fromJsonReader(jsonReader, parameterized);
                response.close();
                // For HttpResponse<Foo> a failed response becomes a ResponeException with the
                // server's code and message, so the caller gets an error instead of the object.
                if (!httpResponse.getSuccess()) {
                    throw new ResponeException(httpResponse.getCode(), httpResponse.getMsg());
                }
                return (T) httpResponse;                                            //一般额普通访问，这里会进行基础的 code 判断
            }
        }
    }

    // 读取响应体文本但不消费原始数据
    private String readBodyString(ResponseBody responseBody) throws Exception {
        long contentLength = responseBody.contentLength();
        BufferedSource source = responseBody.source();
        // Requesting Long.MAX_VALUE buffers the whole body; reading from a clone of that buffer
        // leaves the data in place for parsing.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();
        Charset charset = utf8Charset;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                // The content type's charset wins, UTF-8 otherwise; an unsupported charset name
                // skips the error check by returning null.
                charset = contentType.charset(utf8Charset);
            } catch (UnsupportedCharsetException e) {
                return null;
            }
        }

        if (!isPrintableText(buffer)) {
            return null;
        }

        // A length of 0 returns null; an unknown length of -1 still reads the buffered text.
        if (contentLength != 0) {
            return buffer.clone().readString(charset);
        }
        return null;
    }

    static boolean isPrintableText(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            // Only the first 64 bytes, and at most 16 code points of them, are inspected; a
            // 10-byte body copies all 10.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // A control character other than whitespace marks binary data: a NUL byte fails,
                // while tabs and newlines pass.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

}
