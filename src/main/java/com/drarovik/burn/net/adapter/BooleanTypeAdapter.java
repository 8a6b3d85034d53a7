/*
 * Gson adapter that reads a JSON element as a Boolean and writes a Boolean back as a JSON
 * primitive. Reading maps an empty string or the text "null" to false and otherwise uses Gson's
 * own boolean conversion. Both interface methods only delegate to the public helpers.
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

public class BooleanTypeAdapter implements JsonDeserializer<Boolean>, JsonSerializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        return readBoolean(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context)
    {
        return toJsonBoolean(src, typeOfSrc, context);
    }

    public Boolean readBoolean(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        try {
            // getAsString throws on elements with no single text value, such as an object; the
            // catch lets those fall through to getAsBoolean.
            if (json.getAsString().equals("") || json.getAsString().equals("null")) {
                return false;
            }
        } catch (Exception e) {
			/*ignore*/
        }

        try {
            // For a string primitive Gson parses the text, so any word other than "true" in any
            // case, for example "1", reads as false.
            return json.getAsBoolean();
        } catch (Exception e) {
            // Wrapping as JsonSyntaxException makes any failure surface as an ordinary Gson parse
            // error.
            throw new JsonSyntaxException(e);
        }
    }

    public JsonElement toJsonBoolean(Boolean src, Type typeOfSrc, JsonSerializationContext context)
    {
        return new JsonPrimitive(src);
    }

}
