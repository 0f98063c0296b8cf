/*
 * Input filter that rewrites newly typed or pasted text to upper or lower case and keeps any spans
 * of the source.
 */
package com.obmenia.waiverforever.utils;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class CaseInputFilter implements InputFilter {
    private final int caseMode;

    public CaseInputFilter(int caseMode) {
        this.caseMode = caseMode;
    }

    // mode 0 converts to upper case, any other mode to lower case
    private String convertCase(char[] v) {
        return caseMode == 0 ? new String(v).toUpperCase() : new String(v).toLowerCase();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // start equals end for pure deletions; returning null then keeps the edit unchanged, per
        // the InputFilter contract.
        if (start < end) {
            char[] v = new char[end - start];
            TextUtils.getChars(source, start, end, v, 0);
            String s = convertCase(v);
            // Copying spans keeps styling or composing marks on the replaced text; e.g. mode 0
            // turns typed "ab" into "AB".
            if (source instanceof Spanned) {
                SpannableString sp = new SpannableString(s);
                TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                return sp;
            } else {
                return s;
            }
        }

        return null;
    }
}
