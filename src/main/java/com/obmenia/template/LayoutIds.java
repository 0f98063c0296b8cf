/*
 * Copies the layout resource ids of the template screens from the app's R class into constants of
 * this package. Each field holds the same int as the R.layout entry written beside it, so
 * inflating through either name gives the same layout. Renaming or removing a layout resource
 * means changing its field here as well, or this class no longer compiles.
 */
package com.obmenia.template;

import com.obmenia.waiverforever.R;

/**
 * The layouts of the template screens, as the app's resource table holds them.
 */
public final class LayoutIds {
    /**
     * Field names mix camelCase and the resource's own snake_case. A field's name doesn't always
     * match its resource name, for example baseDialog maps to base_dialog, so look up the R.layout
     * entry rather than guessing from the field name.
     */
    public static final int activity_fullscreen_signature = R.layout.activity_fullscreen_signature;
    public static final int baseDialog = R.layout.base_dialog;
    public static final int checkboxView = R.layout.checkbox_view;
    public static final int datePicker = R.layout.date_picker;
    public static final int dateView = R.layout.date_view;
    public static final int dialogAddress = R.layout.dialog_address;
    public static final int dialogAddressZh = R.layout.dialog_address_zh;
    public static final int dialogAge = R.layout.dialog_age;
    public static final int dialogAnswer = R.layout.dialog_answer;
    public static final int dialogAnswerMultiline = R.layout.dialog_answer_multiline;
    public static final int dialog_choose_country_code = R.layout.dialog_choose_country_code;
    public static final int dialog_initial_input = R.layout.dialog_initial_input;
    public static final int dialog_other_choice = R.layout.dialog_other_choice;
    public static final int emailDialog = R.layout.email_dialog;
    public static final int emailView = R.layout.email_view;
    public static final int fragment_doc_sign = R.layout.fragment_doc_sign;
    public static final int item_checkbox = R.layout.item_checkbox;
    public static final int item_checkbox_other = R.layout.item_checkbox_other;
    public static final int item_radio = R.layout.item_radio;
    public static final int item_radio_other = R.layout.item_radio_other;
    public static final int item_simple = R.layout.item_simple;
    public static final int item_spinner_choice = R.layout.item_spinner_choice;
    public static final int nameDialog = R.layout.name_dialog;
    public static final int nameView = R.layout.name_view;
    public static final int phone_cell_dialog = R.layout.phone_cell_dialog;
    public static final int pictureView = R.layout.picture_view;
    public static final int signatureFieldView = R.layout.signature_field_view;
    public static final int signaturePadDialog = R.layout.signature_pad_dialog;
    public static final int textDialog = R.layout.text_dialog;
    public static final int viewAddress = R.layout.view_address;
    public static final int viewAddressZh = R.layout.view_address_zh;
    public static final int viewAge = R.layout.view_age;
    public static final int viewAnswer = R.layout.view_answer;
    public static final int view_html = R.layout.view_html;
    public static final int view_html_fallback = R.layout.view_html_fallback;
    public static final int view_initial = R.layout.view_initial;
    public static final int view_initial_alternate = R.layout.view_initial_alternate;
    public static final int view_minor = R.layout.view_minor;
    public static final int view_multiple_choice = R.layout.view_multiple_choice;
    public static final int view_phone = R.layout.view_phone;
    public static final int view_signature_pad_dialog = R.layout.view_signature_pad_dialog;
}
