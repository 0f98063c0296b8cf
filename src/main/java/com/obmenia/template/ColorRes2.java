package com.obmenia.template;

import com.obmenia.waiverforever.R;

/**
 * The colours of the template screens, as the app's resource table holds them.
 */
public final class ColorRes2 {
    public static final int defaultBackground = R.color.defaultBackground;
    public static final int fieldBackground = R.color.fieldBackground;
    public static final int html_background = R.color.html_background;
    public static final int html_background_default = R.color.html_background_default;
    public static final int index_bar_background = R.color.index_bar_background;
    public static final int index_bar_text = R.color.index_bar_text;
    public static final int optionalTitle = R.color.optionalTitle;
}
