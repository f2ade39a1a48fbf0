/*
 * Builds an AccountElement from an account JSON object, copying each known key through its setter
 * only when that key is present, so absent keys leave the element's defaults (null, 0 or 0.0). Two
 * values are turned into dates: registration time from epoch seconds, and birth date from a day
 * string. The services array is passed back through the Gson context, so each entry goes to
 * whatever adapter that Gson instance has for ServiceElement. The sex and tz fields are not read
 * here and stay unset.
 */
package com.symevio.base.parse.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.symevio.base.App;
import com.symevio.base.parse.elements.AccountElement;
import com.symevio.base.parse.elements.ServiceElement;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AccountElementDeserializer implements JsonDeserializer<AccountElement> {

	@Override
	public AccountElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		JsonObject jsonObject = json.getAsJsonObject();
		AccountElement result = new AccountElement();
		JsonElement node;
		node = jsonObject.get("login");
		if (node != null) {
			result.setLogin(node.getAsString());
		}
		node = jsonObject.get("type");
		if (node != null) {
			result.setType(node.getAsInt());
		}
		node = jsonObject.get("balance");
		if (node != null) {
			result.setBalance(node.getAsDouble());
		}
		node = jsonObject.get("mail");
		if (node != null) {
			result.setEMail(node.getAsString());
		}
		// The value is epoch seconds and Date wants milliseconds, so 1500000000 becomes
		// 1500000000000L; the long multiply keeps large values from overflowing.
		if (jsonObject.get("reg_date") != null) {
			result.setRegistrationDate(new Date(jsonObject.get("reg_date").getAsLong() * 1000L));
		}
		node = jsonObject.get("first_name");
		if (node != null) {
			result.setFirstName(node.getAsString());
		}
		node = jsonObject.get("last_name");
		if (node != null) {
			result.setLastName(node.getAsString());
		}
		node = jsonObject.get("birth_date");
		if (node != null) {
			// A new formatter is made on each call. With GMT set, "1990-05-17" parses to midnight
			// GMT of that day rather than midnight in the device zone.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", App.LOCALE);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				result.setBirthdayDate(format.parse(node.getAsString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		node = jsonObject.get("city");
		if (node != null) {
			result.setCity(node.getAsString());
		}
		node = jsonObject.get("country");
		if (node != null) {
			result.setCountry(node.getAsString());
		}
		node = jsonObject.get("services");
		if (node != null) {
			// The anonymous TypeToken subclass keeps the generic List<ServiceElement> type, so the
			// context knows which element type to build for each array entry.
			Type listType = new TypeToken<List<ServiceElement>>() {}.getType();
			List<ServiceElement> services = context.deserialize(node, listType);
			result.setServices(services);
		}
		return result;
	}
}
