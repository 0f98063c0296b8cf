package app.api;

import json.JsonData;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Collects named values and builds them into one JSON request body. A value may be a string, a
 * number, a map or a list of them.
 */
public class ParamsBuilder {
	private final JsonData params = new JsonData();

	public ParamsBuilder add(String key, Object value) {
		params.put(key, value);
		return this;
	}

	public RequestBody build() {
		return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
	}
}
