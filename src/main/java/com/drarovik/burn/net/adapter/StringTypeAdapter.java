/*
 * Gson adapter for String that turns the literal text "null" into an empty string. Other
 * primitives keep their text form, and writing wraps the string in a JSON primitive.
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

public class StringTypeAdapter implements JsonDeserializer<String>, JsonSerializer<String> {
	@Override
	public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		return readString(json, typeOfT, context);
	}

	@Override
	public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context)
	{
		return toJsonString(src, typeOfSrc, context);
	}

	public String readString(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		try {
			// Only the exact text "null" is replaced; an empty string and "NULL" pass through
			// unchanged.
			if (json.getAsString().equals("null"))
				return "";
		} catch (Exception e) {
			/*ignore*/
		}

		try {
			// Numbers and booleans come back as their text, so 12 reads as "12"; an object element
			// throws and is wrapped.
			return json.getAsString();
		} catch (Exception e) {
			throw new JsonSyntaxException(e);
		}
	}

	public JsonElement toJsonString(String src, Type typeOfSrc, JsonSerializationContext context)
	{
		return new JsonPrimitive(src);
	}

}
