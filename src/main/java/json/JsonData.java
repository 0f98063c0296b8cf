/*
 * Wraps an org.json JSONObject and keeps this package's types apart from org.json's. unwrap
 * converts what goes in (JsonData, JsonArray, Map, Collection, CharSequence, null) into org.json
 * values, wrap converts what comes out, and checked org.json exceptions are rethrown as the
 * unchecked JSONException. A nested wrapper returned by get, getObject or getArray shares storage
 * with this object, so writes through it change this object. Maps and collections that are put in
 * are copied into new containers, so later changes to them do not show here.
 */
package json;

import com.json.JSONException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * A JSON object. The get methods throw {@link JSONException} when the key is missing or the value
 * has another type; the opt methods return a default instead.
 */
public class JsonData {
    /**
     * Package-private so that JsonArray and unwrap can reach the underlying object.
     */
    final JSONObject object;

    public JsonData() {
        this(new JSONObject());
    }

    public JsonData(String json) {
        try {
            object = new JSONObject(json);
        } catch (org.json.JSONException | NullPointerException e) {
            throw new JSONException(e);
        }
    }

    /**
     * Keys are turned into text with String.valueOf, so a null key becomes "null". Two keys with
     * the same text overwrite each other, and the one that comes later in the map's iteration
     * order wins.
     */
    public JsonData(Map<?, ?> map) {
        this(new JSONObject());
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            put(String.valueOf(entry.getKey()), entry.getValue());
        }
    }

    JsonData(JSONObject object) {
        this.object = object;
    }

    /** Wraps org.json's objects and arrays; other values are returned as they are. */
    static Object wrap(Object value) {
        if (value instanceof JSONObject) return new JsonData((JSONObject) value);
        if (value instanceof JSONArray) return new JsonArray((JSONArray) value);
        // JSONObject.NULL turns back into Java null, which reverses unwrap's last step.
        return value == JSONObject.NULL ? null : value;
    }

    /** Unwraps values for org.json: this package's types, maps and collections become org.json's. */
    static Object unwrap(Object value) {
        if (value instanceof JsonData) return ((JsonData) value).object;
        if (value instanceof JsonArray) return ((JsonArray) value).array;
        // Maps and collections are converted by the constructors, which unwrap each value in turn.
        // The result is a new container, not a view of the argument.
        if (value instanceof Map) return new JsonData((Map<?, ?>) value).object;
        if (value instanceof java.util.Collection) return new JsonArray((java.util.Collection<?>) value).array;
        // A CharSequence such as a StringBuilder is stored as a String copy, so changing it later
        // does not change the JSON.
        if (value instanceof CharSequence) return value.toString();
        // null is stored as JSONObject.NULL so that the key is kept; org.json's put with a null
        // value removes the key instead.
        return value == null ? JSONObject.NULL : value;
    }

    public JsonData put(String key, Object value) {
        try {
            // org.json rejects NaN and infinite numbers, and that failure surfaces here as a
            // JSONException.
            object.put(key, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    /**
     * The typed putters only fix the parameter type; each one goes through put.
     */
    public JsonData putString(String key, String value) {
        return put(key, value);
    }

    public JsonData putInt(String key, int value) {
        return put(key, value);
    }

    public JsonData putLong(String key, long value) {
        return put(key, value);
    }

    public JsonData putBoolean(String key, boolean value) {
        return put(key, value);
    }

    /**
     * True both for a missing key and for a key that holds JSON null.
     */
    public boolean isNull(String key) {
        return object.isNull(key);
    }

    public boolean has(String key) {
        return object.has(key);
    }

    /**
     * Returns the removed value wrapped, or null when the key was absent.
     */
    public Object remove(String key) {
        return wrap(object.remove(key));
    }

    public Object get(String key) {
        try {
            return wrap(object.get(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public Object opt(String key) {
        return wrap(object.opt(key));
    }

    /**
     * org.json turns a value that is not a string into its text, and throws only for a missing
     * key.
     */
    public String getString(String key) {
        try {
            return object.getString(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * A missing key gives the empty string; the two-argument form lets a caller such as
     * LoginResult pass null instead.
     */
    public String optString(String key) {
        return object.optString(key);
    }

    public String optString(String key, String fallback) {
        return object.optString(key, fallback);
    }

    /**
     * org.json converts numbers and numeric strings; any other value throws.
     */
    public long getLong(String key) {
        try {
            return object.getLong(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public boolean getBoolean(String key) {
        try {
            return object.getBoolean(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public boolean optBoolean(String key) {
        return object.optBoolean(key);
    }

    public boolean optBoolean(String key, boolean fallback) {
        return object.optBoolean(key, fallback);
    }

    public int optInt(String key) {
        return object.optInt(key);
    }

    public int optInt(String key, int fallback) {
        return object.optInt(key, fallback);
    }

    public JsonData getObject(String key) {
        try {
            return new JsonData(object.getJSONObject(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * Gives null for a missing key or for a value that is not an object.
     */
    public JsonData optObject(String key) {
        JSONObject value = object.optJSONObject(key);
        return value == null ? null : new JsonData(value);
    }

    public JsonArray getArray(String key) {
        try {
            return new JsonArray(object.getJSONArray(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * Same as getArray; optJsonArray forwards to optArray in the same way.
     */
    public JsonArray getJsonArray(String key) {
        return getArray(key);
    }

    public JsonArray optArray(String key) {
        JSONArray value = object.optJSONArray(key);
        return value == null ? null : new JsonArray(value);
    }

    public JsonArray optJsonArray(String key) {
        return optArray(key);
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
