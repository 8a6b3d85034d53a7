/*
 * Parses JSON with one shared Gson that has custom adapters for int, long, double and boolean in
 * both primitive and boxed forms and for String, reads leniently and writes nulls. The three
 * fromJson methods differ only in their input: a Class, a Type for generic targets, or a streaming
 * JsonReader.
 */
package com.drarovik.burn.net.convert;

import com.drarovik.burn.net.adapter.BooleanTypeAdapter;
import com.drarovik.burn.net.adapter.DoubleTypeAdapter;
import com.drarovik.burn.net.adapter.IntegerTypeAdapter;
import com.drarovik.burn.net.adapter.LongTypeAdapter;
import com.drarovik.burn.net.adapter.StringTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

/**
 * @Description:Json 解析工具类
 */

public class JsonHelper {

    private static Gson getGson() {
        return GsonHolder.gson;
    }

    public static <T> T fromJsonClass(String jsonstr, Class<T> clazz) throws JsonIOException, JsonSyntaxException {
        return getGson().fromJson(jsonstr, clazz);
    }

    public static <T> T fromJsonType(String jsonstr, Type type) {
        return getGson().fromJson(jsonstr, type);
    }

    public static <T> T fromJsonReader(JsonReader reader, Type type) throws JsonIOException, JsonSyntaxException {
        return getGson().fromJson(reader, type);
    }

    /**
     * Holder class: the Gson is built the first time getGson touches GsonHolder, and JVM class
     * initialization makes that happen once even with concurrent callers.
     */
    private static class GsonHolder {
        /**
         * setLenient lets the reader accept non-strict JSON such as unquoted names or
         * single-quoted strings, and serializeNulls keeps null fields when writing.
         */
        private static Gson gson = new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .setLenient()
                .serializeNulls()
                .create();
    }

}
