/*
 * Copies seven drawable resource ids of the app's R class into constants of this package. Each
 * field holds the same int as its R.drawable entry.
 */
package com.obmenia.template;

import com.obmenia.waiverforever.R;

/**
 * The drawables of the template screens, as the app's resource table holds them.
 */
public final class DrawableIds {
    public static final int checkboxValidBackground = R.drawable.checkbox_valid_background;
    public static final int ic_arrow_down = R.drawable.ic_arrow_down;
    public static final int invalidFieldBackground = R.drawable.invalid_field_background;
    public static final int invalid_choice_background = R.drawable.invalid_choice_background;
    public static final int launchIcon = R.drawable.launch_icon;
    public static final int scanIcon = R.drawable.scan_icon;
    public static final int validFieldBackground = R.drawable.valid_field_background;
}
