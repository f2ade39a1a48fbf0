/*
 * Turns a login response object into an AuthElement, holding the session cookie name and value
 * plus the nested account. The keys "sid_name", "sid" and "account" must all be present: get
 * returns null for an absent key, and the chained call then throws a NullPointerException.
 */
package com.symevio.base.parse.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.symevio.base.parse.elements.AccountElement;
import com.symevio.base.parse.elements.AuthElement;

import java.lang.reflect.Type;

public class AuthElementDeserializer implements JsonDeserializer<AuthElement> {

	@Override
	public AuthElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {

		JsonObject jsonObject = json.getAsJsonObject();

		final String sessionKey = jsonObject.get("sid_name").getAsString();
		final String sessionValue = jsonObject.get("sid").getAsString();

        AuthElement authElement = new AuthElement(sessionKey, sessionValue);

		// The account object goes back through the context, so it is built by whatever adapter
		// this Gson instance has registered for AccountElement.
		AccountElement account = context.deserialize(jsonObject.get("account").getAsJsonObject(), AccountElement.class);
		authElement.setAccount(account);

		return authElement;
	}
}
