/*
 * Turns one field's JSON config into the matching form view. The type string selects a BaseView
 * subclass, and the created view is then marked read-only or editable and handed the full config.
 * Empty and unrecognised types are logged with a stack trace and produce null, so callers must
 * handle a missing view.
 */
package com.obmenia.template.component;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.ui.ExceptionUtils;
import app.log.LogUtil;
import json.JsonData;

public class FieldViewFactory {
    @Nullable
    public static BaseView create(Context context, JsonData json, boolean lockedWaiver) {
        final String LOG_TAG = "FieldViewFactory";

        final String fieldType = json.optString("type");
        // TextUtils.isEmpty treats a null type and an empty type the same, so both end here.
        if (TextUtils.isEmpty(fieldType)) {
            // The RuntimeException is never thrown. It only captures the current call stack, so
            // the log shows which caller passed the bad config.
            LogUtil.errorFormat(LOG_TAG, "[createFieldView] type is null, fieldConfig: %s, trace: %s", json.toString(), ExceptionUtils.getStackTraceString(new RuntimeException()));
            return null;
        }

        BaseView containerView = null;
        if ("html_field".equals(fieldType)) {
            containerView = new HtmlView(context, null);
        } else if ("name_field".equals(fieldType)) {
            containerView = new NameView(context, null);
        } else if ("email_field".equals(fieldType)) {
            containerView = new EmailView(context, null);
        } else if ("phone_field".equals(fieldType)) {
            containerView = new PhoneView(context, null);
        } else if ("age_field".equals(fieldType)) {
            containerView = new AgeView(context, null);
        } else if ("short_answer_field".equals(fieldType)) {
            containerView = new AnswerView(context, null);
        } else if ("address_field".equals(fieldType)) {
            containerView = new AddressView(context, null);
        } else if ("date_field".equals(fieldType)) {
            containerView = new DateView(context, null);
        } else if ("checkbox_field".equals(fieldType)) {
            containerView = new CheckboxView(context, null);
        } else if ("single_choice_field".equals(fieldType) || "multiple_choice_field".equals(fieldType)) {
            containerView = new MultipleChoiceView(context, null);
        } else if ("signature_field".equals(fieldType)) {
            containerView = new SignatureFieldView(context, null);
        } else if ("container_field".equals(fieldType)) {
            containerView = new MinorView(context, null);
        } else if ("initial_field".equals(fieldType)) {
            containerView = new InitialView(context, null);
        }
        else if ("number_field".equals(fieldType)) {
            containerView = new NumberView(context, null);
        }
        // 如果以上都不匹配，记录错误日志
        else {
            // An unmatched type leaves containerView null, so the block below is skipped and null
            // is returned.
            LogUtil.errorFormat(LOG_TAG, "[createFieldView] unknown type, fieldConfig: %s, trace: %s", json.toString(), ExceptionUtils.getStackTraceString(new RuntimeException()));
        }

        if (containerView != null) {
            // Either source locks the field. A missing locked_field defaults to false, so it never
            // overrides a locked waiver. For example, lockedWaiver false with locked_field true
            // gives readOnly true.
            containerView.readOnly = lockedWaiver || json.optBoolean("locked_field", false);
            // readOnly is assigned first, so it already holds its final value while setJSONObject
            // runs.
            containerView.setJSONObject(json);
        }

        return containerView;
    }
}
