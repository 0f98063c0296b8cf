package com.json;

/**
 * Thrown by {@link json.JsonData} and {@link json.JsonArray} when a value is missing or has another
 * type, or when a text is not JSON. Unchecked, so callers catch it only where they can recover.
 */
public class JSONException extends RuntimeException {
    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
