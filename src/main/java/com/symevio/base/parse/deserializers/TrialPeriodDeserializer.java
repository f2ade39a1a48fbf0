/*
 * Reads the optional "test_time" number from a JSON object and wraps it in a TrialPeriodElement.
 * When the key is missing, the value becomes 0.
 */
package com.symevio.base.parse.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.symevio.base.parse.elements.TrialPeriodElement;

import java.lang.reflect.Type;

public class TrialPeriodDeserializer implements JsonDeserializer<TrialPeriodElement> {

    @Override
    public TrialPeriodElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        JsonElement element = jsonObject.get("test_time");
        // getAsLong also accepts a numeric string such as "3600" and parses it.
        long testTime = element != null ? element.getAsLong() : 0;

        return new TrialPeriodElement(testTime);
    }

}
