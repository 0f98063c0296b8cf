package app.ui;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import json.JsonData;

/**
 * Gson on the app's JSON texts. A JsonData or JsonArray given as the source is read through its
 * text. Null or unreadable input gives null.
 */
public class JsonParser {
    private static final Gson gson = new Gson();

    @Nullable
    public static <T> T fromJson(@Nullable Object json, Type type) {
        if (json == null) return null;
        try {
            return gson.fromJson(json.toString(), type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    @Nullable
    public static <T> T fromJson(@Nullable Object json, Class<T> type) {
        return fromJson(json, (Type) type);
    }

    public static String toJson(Object value) {
        return gson.toJson(value);
    }

    @Nullable
    public static JsonData parse(@Nullable String json) {
        try {
            return new JsonData(json);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
