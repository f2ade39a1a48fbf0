/*
 * Maps one programme guide entry onto a ProgramElement. The start and end times, the name and both
 * flags are required. Only "t_start", a display string, may be absent.
 */
package com.symevio.base.parse.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.symevio.base.parse.elements.ProgramElement;

import java.lang.reflect.Type;

public class ProgramElementDeserializer implements JsonDeserializer<ProgramElement> {
	@Override
	public ProgramElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		JsonObject jsonObject = (JsonObject) json;
		ProgramElement program = new ProgramElement();
		program.setStart(jsonObject.get("ut_start").getAsInt());
		program.setEnd(jsonObject.get("ut_end").getAsInt());
		program.setProgramName(jsonObject.get("progname").getAsString());
		JsonElement element = jsonObject.get("t_start");
		if (element != null) {
			program.setTime(element.getAsString());
		}
		// Unlike the channel parser, the flags here count as true only when they equal exactly 1;
		// a value such as 2 gives false.
		program.setArchive(1 == jsonObject.get("have_archive").getAsInt());
		program.setLive(1 == jsonObject.get("is_live").getAsInt());
		return program;
	}
}
