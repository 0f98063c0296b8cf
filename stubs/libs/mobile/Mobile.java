package mobile;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Stands in for the form-logic engine the app reaches as mobile.Mobile (a native library bound for
 * Java, served by no registry). Written from its callers: TemplateFieldValidateUtil (validate),
 * TemplateConfigProcessor (processLogic), PhoneView and OnlineDoc (getCountryCodeForRegion).
 * <p>
 * validate: one result {type, message, highlight_keys} per field; an empty message is valid. The
 * rules come from the field as the template defines it, the data from the field as filled. A field
 * that is neither optional nor hidden needs the values of its type; a filled email must look like
 * one; a date with min_age or max_age must give an age in that range.
 * <p>
 * processLogic: one {hidden} per filled field, with result_list [{hidden}] for a container's
 * fields. A field whose logic is {conditions: [{field, value}], any} shows only while its
 * conditions hold (all of them, or one when any is true); a condition holds when the field at
 * position field (among the filled fields, or among the same group of a container) has the value:
 * a checkbox's checked state, a selected choice's text, or else its value text.
 * <p>
 * getCountryCodeForRegion: the calling code of a region (libphonenumber), 0 when unknown.
 */
public final class Mobile {
    private static final String REQUIRED = "This field is required.";

    private Mobile() {
    }

    public static String validate(String configs, String values, String token) throws Exception {
        JSONArray configList = new JSONArray(configs);
        JSONArray valueList = new JSONArray(values);
        JSONArray results = new JSONArray();
        for (int i = 0; i < valueList.length(); i++) {
            results.put(validateField(configList.optJSONObject(i), valueList.getJSONObject(i)));
        }
        return results.toString();
    }

    private static JSONObject validateField(JSONObject config, JSONObject value) throws Exception {
        if (config == null) config = value;
        JSONArray keys = new JSONArray();
        String message = "";
        String type = "ok";
        if (!value.optBoolean("hidden") && !config.optBoolean("optional")) {
            for (String key : requiredKeys(config)) {
                if (isEmpty(value, key)) keys.put(key);
            }
            if (keys.length() > 0) {
                type = "required";
                message = REQUIRED;
            }
        }
        if (keys.length() == 0) {
            String invalid = checkFormat(config, value);
            if (invalid != null) {
                type = "invalid";
                message = invalid;
                keys.put(primaryKey(config.optString("type")));
            }
        }
        return new JSONObject().put("type", type).put("message", message).put("highlight_keys", keys);
    }

    private static List<String> requiredKeys(JSONObject config) {
        switch (config.optString("type")) {
            case "name_field":
                return "2".equals(config.optString("format", "0"))
                        ? Arrays.asList("full_name") : Arrays.asList("first_name", "last_name");
            case "address_field":
                return config.optBoolean("show_country")
                        ? Arrays.asList("first_line", "city", "state", "zipcode", "country")
                        : Arrays.asList("first_line", "city", "state", "zipcode");
            case "date_field":
                return Arrays.asList("year", "month", "day");
            case "checkbox_field":
            case "single_choice_field":
            case "multiple_choice_field":
            case "email_field":
            case "phone_field":
            case "age_field":
            case "short_answer_field":
            case "signature_field":
            case "initial_field":
            case "number_field":
                return Arrays.asList(primaryKey(config.optString("type")));
            default:
                return Arrays.asList();
        }
    }

    private static String primaryKey(String type) {
        switch (type) {
            case "checkbox_field": return "checked";
            case "single_choice_field":
            case "multiple_choice_field": return "result_list";
            case "email_field": return "email";
            case "phone_field": return "phone";
            case "age_field": return "age";
            case "short_answer_field": return "answer";
            case "signature_field": return "signature_data";
            case "initial_field": return "initial_text";
            case "number_field": return "value";
            case "date_field": return "year";
            default: return "";
        }
    }

    private static boolean isEmpty(JSONObject value, String key) {
        if ("checked".equals(key)) return !value.optBoolean(key);
        if ("result_list".equals(key)) {
            JSONArray selected = value.optJSONArray(key);
            for (int i = 0; selected != null && i < selected.length(); i++) {
                if (selected.optBoolean(i)) return false;
            }
            return !(value.optBoolean("other_choice_checked") && !value.optString("other_choice").trim().isEmpty());
        }
        return value.isNull(key) || value.optString(key).trim().isEmpty();
    }

    /** The message for a filled value of the wrong form, or null. */
    private static String checkFormat(JSONObject config, JSONObject value) {
        switch (config.optString("type")) {
            case "email_field": {
                String email = value.optString("email").trim();
                return email.isEmpty() || email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? null : "Please enter a valid email address.";
            }
            case "age_field": {
                String age = value.optString("age").trim();
                return age.isEmpty() || age.matches("\\d{1,3}") ? null : "Please enter a valid age.";
            }
            case "date_field": {
                int minAge = config.optInt("min_age");
                int maxAge = config.optInt("max_age");
                if ((minAge <= 0 && maxAge <= 0) || isEmpty(value, "year") || isEmpty(value, "month") || isEmpty(value, "day")) {
                    return null;
                }
                Calendar now = Calendar.getInstance();
                int age = now.get(Calendar.YEAR) - value.optInt("year");
                int month = now.get(Calendar.MONTH) + 1;
                if (month < value.optInt("month") || (month == value.optInt("month") && now.get(Calendar.DAY_OF_MONTH) < value.optInt("day"))) {
                    age--;
                }
                if (minAge > 0 && age < minAge) return "The age must be at least " + minAge + ".";
                if (maxAge > 0 && age > maxAge) return "The age must be at most " + maxAge + ".";
                return null;
            }
            default:
                return null;
        }
    }

    public static String processLogic(String configs, String values) throws Exception {
        JSONArray configList = new JSONArray(configs);
        JSONArray valueList = new JSONArray(values);
        JSONArray results = new JSONArray();
        for (int i = 0; i < valueList.length(); i++) {
            JSONObject value = valueList.getJSONObject(i);
            JSONObject config = configList.optJSONObject(i);
            JSONObject result = new JSONObject().put("hidden", isHidden(config == null ? value : config, valueList));
            JSONArray children = value.optJSONArray("result_list");
            JSONArray templates = (config == null ? value : config).optJSONArray("fields");
            if ("container_field".equals(value.optString("type")) && children != null && templates != null && templates.length() > 0) {
                JSONArray childResults = new JSONArray();
                for (int j = 0; j < children.length(); j++) {
                    int group = j / templates.length() * templates.length();
                    JSONArray siblings = new JSONArray();
                    for (int k = group; k < Math.min(group + templates.length(), children.length()); k++) {
                        siblings.put(children.get(k));
                    }
                    childResults.put(new JSONObject().put("hidden", isHidden(templates.getJSONObject(j % templates.length()), siblings)));
                }
                result.put("result_list", childResults);
            }
            results.put(result);
        }
        return results.toString();
    }

    private static boolean isHidden(JSONObject config, JSONArray fields) {
        JSONObject logic = config.optJSONObject("logic");
        JSONArray conditions = logic == null ? null : logic.optJSONArray("conditions");
        if (conditions == null || conditions.length() == 0) return false;
        boolean any = logic.optBoolean("any");
        for (int i = 0; i < conditions.length(); i++) {
            JSONObject condition = conditions.optJSONObject(i);
            boolean holds = condition != null && holds(fields.optJSONObject(condition.optInt("field", -1)), condition.opt("value"));
            if (any && holds) return false;
            if (!any && !holds) return true;
        }
        return any;
    }

    private static boolean holds(JSONObject field, Object expected) {
        if (field == null || expected == null) return false;
        String want = String.valueOf(expected);
        switch (field.optString("type")) {
            case "checkbox_field":
                return field.optBoolean("checked") == Boolean.parseBoolean(want);
            case "single_choice_field":
            case "multiple_choice_field": {
                JSONArray choices = field.optJSONArray("choice_list");
                JSONArray selected = field.optJSONArray("result_list");
                for (int i = 0; choices != null && selected != null && i < choices.length(); i++) {
                    if (selected.optBoolean(i) && want.equals(choices.optString(i))) return true;
                }
                return field.optBoolean("other_choice_checked") && want.equals(field.optString("other_choice"));
            }
            default:
                return want.equals(field.optString(primaryKey(field.optString("type"))));
        }
    }

    public static long getCountryCodeForRegion(String region) {
        return PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
    }
}
