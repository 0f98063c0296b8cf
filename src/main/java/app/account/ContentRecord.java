/*
 * Carries a keyed, labelled value with a timestamp, plus the raw JSON text it came from. The
 * "raw_content" string is pulled out of that JSON once, when the record is built.
 */
package app.account;

import com.json.JSONException;

import json.JsonData;

public class ContentRecord {
    private final String key;
    private long timestamp;
    private String label;
    private String value;
    private final String rawJson;
    private final String rawContent;

    /**
     * Parses raw eagerly. Any JSONException from parsing or from reading raw_content is rethrown
     * unchecked, so a record can't exist without its rawContent.
     */
    public ContentRecord(String key, String label, String value, String raw, long timestamp) {
        this.key = key;
        this.timestamp = timestamp;
        this.label = label;
        this.value = value;

        JsonData json = null;
        try {
            this.rawJson = raw;
            json = new JsonData(raw);
            this.rawContent = json.getString("raw_content");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String getKey() {
        return key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getRawJson() {
        return rawJson;
    }

    public String getRawContent() {
        return rawContent;
    }
}
