/*
 * A BaseView subclass whose applyDefaults leaves the config unchanged, adding no default value for
 * any key.
 */
package com.obmenia.template.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.json.JSONException;

import json.JsonData;

public class BaseAttachmentView extends BaseView {
    public BaseAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void applyDefaults(@NonNull JsonData config) throws JSONException {

    }
}
