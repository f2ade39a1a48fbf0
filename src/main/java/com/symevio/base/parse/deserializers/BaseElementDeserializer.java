/*
 * Reads the fields common to every response: the server time and an optional error object. It
 * returns a plain BaseElement holding the time as a Date, with an ErrorElement attached only when
 * an "error" object is present.
 */
package com.symevio.base.parse.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.symevio.base.parse.BaseElement;
import com.symevio.base.parse.elements.ErrorElement;

import java.lang.reflect.Type;
import java.util.Date;

public class BaseElementDeserializer implements JsonDeserializer<BaseElement> {

	@Override
	public BaseElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		JsonObject jsonObject = json.getAsJsonObject();
		JsonElement element = jsonObject.get("servertime");
		// A missing servertime gives 0, which becomes the epoch date; otherwise seconds are scaled
		// to milliseconds, so 1600000000 becomes 1600000000000L.
		long serverTime = element != null ? element.getAsLong() : 0;
		BaseElement result = new BaseElement(new Date(serverTime * 1000L));
		// getAsJsonObject casts the value, so an "error" that is present but not an object throws;
		// when it is an object, both "code" and "message" must be present.
		JsonObject nodeError = jsonObject.getAsJsonObject("error");
		if (nodeError != null) {
			int code = nodeError.get("code").getAsInt();
			String message = nodeError.get("message").getAsString();
			ErrorElement errorElement = new ErrorElement(code, message);
			result.setError(errorElement);
		}
		return result;
	}
}
