/*
 * Gson adapter for Integer that maps an empty string or the text "null" to 0. It also accepts
 * decimal text, dropping the fraction, and writes values back as plain JSON numbers.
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

public class IntegerTypeAdapter implements JsonDeserializer<Integer>, JsonSerializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        return readInteger(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context)
    {
        return toJsonInteger(src, typeOfSrc, context);
    }

    public Integer readInteger(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        try {
            if (json.getAsString().equals("") || json.getAsString().equals("null")) {
                return 0;
            }
            // Parsing as double and then casting lets "3.7" become 3 and "-2.9" become -2. Values
            // beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE.
            return (int) Double.parseDouble(json.getAsString());
        } catch (Exception e) {
			/*ignore*/
        }

        try {
            // Reached only when the first block threw, for example on non-numeric text. Only
            // NumberFormatException is wrapped; any other exception from getAsInt passes through
            // as it is.
            return json.getAsInt();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public JsonElement toJsonInteger(Integer src, Type typeOfSrc, JsonSerializationContext context)
    {
        return new JsonPrimitive(src);
    }

}
