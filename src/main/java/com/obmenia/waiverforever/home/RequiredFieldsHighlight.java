/*
 * Sign-fragment edit mode whose isEditable reads the highlight_required_fields preference, false
 * by default, on every call.
 */
package com.obmenia.waiverforever.home;

import android.content.Context;

import com.obmenia.template.EditMode;
import com.obmenia.waiverforever.utils.SharedPrefUtils;

import app.ui.AppContext;

public class RequiredFieldsHighlight extends EditMode {

    @Override
    public boolean isEditable() {
        Context context = AppContext.getApplication();
        return SharedPrefUtils.getBoolean(context, "highlight_required_fields", false);
    }

}
