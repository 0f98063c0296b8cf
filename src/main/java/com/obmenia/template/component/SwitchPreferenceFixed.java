/*
 * Subclasses the platform SwitchPreference, forwarding its three- and two-argument constructors
 * unchanged and adding no behaviour of its own.
 */
package com.obmenia.template.component;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class SwitchPreferenceFixed extends SwitchPreference {
    public SwitchPreferenceFixed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SwitchPreferenceFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
