/*
 * Builds an immutable-looking ServiceElement from a service JSON object, with all four keys
 * required. The expiry is converted from epoch seconds into a Date.
 */
package com.symevio.base.parse.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.symevio.base.parse.elements.ServiceElement;

import java.lang.reflect.Type;
import java.util.Date;

public class ServiceElementDeserializer implements JsonDeserializer<ServiceElement> {
    @Override
    public ServiceElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject jobject = (JsonObject) json;
        int id = jobject.get("id").getAsInt();
        int type = jobject.get("type").getAsInt();
        String name = jobject.get("name").getAsString();
        // Seconds become milliseconds: 1700000000 becomes 1700000000000L.
        Date date = new Date(jobject.get("expire").getAsLong() * 1000L);
        // The constructor takes id, expiry date, name and then type, an order that differs from
        // the order the values are read in.
        return new ServiceElement(id, date, name, type);
    }
}
