/*
 * Copies the string resource ids of the template screens from the app's R class into constants of
 * this package. Each field holds the same int as its R.string entry, so getString gives the same
 * text through either name. Renaming or removing a string resource means changing its field here
 * too, or this class no longer compiles.
 */
package com.obmenia.template;

import com.obmenia.waiverforever.R;

/**
 * The strings of the template screens, as the app's resource table holds them.
 */
public final class StringIds {
    /**
     * Field names follow the resource names, partly camelCase and partly snake_case. Look up the
     * R.string entry beside each field rather than guessing it from the field name.
     */
    public static final int age = R.string.age;
    public static final int answer = R.string.answer;
    public static final int button_submit = R.string.button_submit;
    public static final int choose_country_code = R.string.choose_country_code;
    public static final int city = R.string.city;
    public static final int confirm = R.string.confirm;
    public static final int country = R.string.country;
    public static final int dialog_close = R.string.dialog_close;
    public static final int dialog_confirm = R.string.dialog_confirm;
    public static final int doc_empty = R.string.doc_empty;
    public static final int doc_load_error = R.string.doc_load_error;
    public static final int doc_version_unsupported = R.string.doc_version_unsupported;
    public static final int emailHint = R.string.emailHint;
    public static final int field_invalid = R.string.field_invalid;
    public static final int firstLine = R.string.firstLine;
    public static final int firstNameHint = R.string.firstNameHint;
    public static final int fullNameHint = R.string.fullNameHint;
    public static final int html_tap_message = R.string.html_tap_message;
    public static final int initial_hint = R.string.initial_hint;
    public static final int lastNameHint = R.string.lastNameHint;
    public static final int middleNameHint = R.string.middleNameHint;
    public static final int optional = R.string.optional;
    public static final int other_choice_hint = R.string.other_choice_hint;
    public static final int phone_hint = R.string.phone_hint;
    public static final int scanTitle = R.string.scanTitle;
    public static final int secondLine = R.string.secondLine;
    public static final int state = R.string.state;
    public static final int update_app = R.string.update_app;
    public static final int zipcode = R.string.zipcode;
}
