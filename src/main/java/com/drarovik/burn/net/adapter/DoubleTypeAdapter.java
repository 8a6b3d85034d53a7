/*
 * Gson adapter for Double that reads blank or null text as 0.0 and anything else as a number, and
 * writes a Double as a plain JSON number.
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

public class DoubleTypeAdapter implements JsonDeserializer<Double>, JsonSerializer<Double> {
    @Override
    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        return readDouble(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context)
    {
        return new JsonPrimitive(src);
    }

    /**
     * Blank or "null" text gives 0.0; anything else is read as a double.
     */
    public Double readDouble(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        try {
            // getAsString throws for non-primitive elements such as objects; that exception is
            // swallowed and the element falls through to getAsDouble.
            if (json.getAsString().equals("") || json.getAsString().equals("null")) {
                return 0d;
            }
        } catch (Exception e) {
			/*ignore*/
        }

        try {
            // Example: "3.5" or 3.5 gives 3.5, while "abc" raises NumberFormatException, rethrown
            // as JsonSyntaxException so Gson reports a parse error.
            return json.getAsDouble();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

}
