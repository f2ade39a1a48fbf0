/*
 * Maps one channel JSON object onto a ChannelElement. Every key except the guide times is read
 * without a null check, so each must be present. The guide start and end may arrive as empty
 * strings and are then left at 0.
 */
package com.symevio.base.parse.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.symevio.base.parse.elements.ChannelElement;

import java.lang.reflect.Type;

public class ChannelElementDeserializer implements JsonDeserializer<ChannelElement> {
	@Override
	public ChannelElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// The plain cast throws ClassCastException if the element is not a JSON object.
		JsonObject jsonObject = (JsonObject) json;
		ChannelElement channel = new ChannelElement();
		channel.setId(jsonObject.get("id").getAsInt());
		channel.setName(jsonObject.get("name").getAsString());
		// The flags arrive as numbers: any nonzero value, not only 1, becomes true.
		channel.setVideo(jsonObject.get("is_video").getAsInt() != 0);
		channel.setProtected(jsonObject.get("protected").getAsInt() != 0);
		channel.setArchive(jsonObject.get("have_archive").getAsInt() != 0);
		channel.setImage(jsonObject.get("icon").getAsString());
		channel.setProgramName(jsonObject.get("epg_progname").getAsString());
		channel.setFavorite(jsonObject.get("is_favorite").getAsInt() != 0);
		JsonElement node = jsonObject.get("epg_start");
		String value = node.getAsString();
		// An empty epg_start leaves the start at 0, which ChannelElement.hasEPG reads as no guide
		// data. A non-empty value such as "1600000000" is parsed as a number by getAsInt.
		if (value.length() > 0) {
			channel.setTimeStart(node.getAsInt());
		}
		node = jsonObject.get("epg_end");
		// Same empty-string rule for the end time; an empty value leaves it at 0, and getLength
		// then gives a negative result for a channel whose start was set.
		if (node.getAsString().length() > 0) {
			channel.setTimeEnd(node.getAsInt());
		}
		return channel;
	}
}
