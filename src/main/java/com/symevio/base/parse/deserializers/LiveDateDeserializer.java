/*
 * Reads a JSON object's "start_time", given in epoch seconds, and wraps it as a Date in a
 * LiveDateResponse. The key is required: an absent one leaves get returning null, and the chained
 * call throws.
 */
package com.symevio.base.parse.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.symevio.base.parse.elements.LiveDateResponse;

import java.lang.reflect.Type;
import java.util.Date;

public class LiveDateDeserializer implements JsonDeserializer<LiveDateResponse> {

	@Override
	public LiveDateResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		JsonObject jsonObject = json.getAsJsonObject();
		// Seconds are scaled to milliseconds, so 1600000000 becomes 1600000000000L.
		Date liveDate = new Date(jsonObject.get("start_time").getAsLong() * 1000L);
		return new LiveDateResponse(liveDate);
	}
}
