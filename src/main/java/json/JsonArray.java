/*
 * Wraps an org.json JSONArray and converts values at its edge. Values added go through
 * JsonData.unwrap and values read go through JsonData.wrap. org.json's checked exceptions, and a
 * NullPointerException from a null source text, are rethrown as the package's unchecked
 * JSONException. A wrapper obtained from JsonData shares its array with that object, so changes
 * made through one show in the other.
 */
package json;

import com.json.JSONException;

import org.json.JSONArray;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A JSON array. Objects and arrays in it are handed out as {@link JsonData} and {@link JsonArray};
 * the get methods throw {@link JSONException} where the opt methods return a default.
 */
public class JsonArray implements Iterable<Object> {
    /**
     * Package-private so that JsonData.unwrap can hand the underlying array back to org.json.
     */
    final JSONArray array;

    public JsonArray() {
        this(new JSONArray());
    }

    /**
     * A parse failure and a NullPointerException are both rethrown as JSONException.
     */
    public JsonArray(String json) {
        try {
            array = new JSONArray(json);
        } catch (org.json.JSONException | NullPointerException e) {
            throw new JSONException(e);
        }
    }

    /**
     * Each element is unwrapped, so nested maps and collections become nested JSON objects and
     * arrays.
     */
    public JsonArray(Collection<?> values) {
        this(new JSONArray());
        for (Object value : values) {
            add(value);
        }
    }

    JsonArray(JSONArray array) {
        this.array = array;
    }

    public JsonArray add(Object value) {
        array.put(JsonData.unwrap(value));
        return this;
    }

    /**
     * Stores at the given index rather than appending; org.json pads the gap with nulls when the
     * index is past the end.
     */
    public JsonArray set(int index, boolean value) {
        try {
            array.put(index, value);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public int length() {
        return array.length();
    }

    /**
     * Nested objects and arrays come back wrapped and JSON null comes back as Java null. An index
     * out of range throws.
     */
    public Object get(int index) {
        try {
            return JsonData.wrap(array.get(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(int index) {
        try {
            return array.getString(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * A missing index gives the empty string.
     */
    public String optString(int index) {
        return array.optString(index);
    }

    public boolean getBoolean(int index) {
        try {
            return array.getBoolean(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public boolean optBoolean(int index) {
        return array.optBoolean(index);
    }

    public JsonData getObject(int index) {
        try {
            return new JsonData(array.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * Gives null when the element is missing or is not an object, where getObject would throw.
     */
    public JsonData optObject(int index) {
        org.json.JSONObject value = array.optJSONObject(index);
        return value == null ? null : new JsonData(value);
    }

    @Override
    public Iterator<Object> iterator() {
        // The iterator reads through get, so it sees the array's current content with elements
        // wrapped. Its remove throws, because AbstractList does not support removal.
        return new AbstractList<Object>() {
            @Override
            public Object get(int index) {
                return JsonArray.this.get(index);
            }

            @Override
            public int size() {
                return array.length();
            }
        }.iterator();
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
