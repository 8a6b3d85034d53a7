/*
 * Gson adapter for Long that maps an empty string or the text "null" to 0 and otherwise uses
 * Gson's long conversion. Writing wraps the value in a JSON primitive.
 */
package com.drarovik.burn.net.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class LongTypeAdapter implements JsonDeserializer<Long>, JsonSerializer<Long> {
    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        return readLong(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context)
    {
        return toJsonLong(src, typeOfSrc, context);
    }

    public Long readLong(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        try {
            // getAsString can throw, for example on an object element. Swallowing it here leaves
            // getAsLong to fail and report.
            if (json.getAsString().equals("") || json.getAsString().equals("null")) {
                return 0l;
            }
        } catch (Exception e) {
			/*ignore*/
        }

        try {
            // Unlike the Integer adapter, no decimal step runs first, so quoted text such as "3.5"
            // fails here. The resulting NumberFormatException becomes a JsonSyntaxException.
            return json.getAsLong();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public JsonElement toJsonLong(Long src, Type typeOfSrc, JsonSerializationContext context)
    {
        return new JsonPrimitive(src);
    }

}
