package res;

import com.obmenia.waiverforever.R;

/**
 * The EditTextEx attributes (declare-styleable EditTextEx) under the names EditTextEx reads them by.
 */
public final class StyleableAttrs {
    public static final int[] EditTextEx = R.styleable.EditTextEx;
    public static final int EditTextEx_normalIcon = R.styleable.EditTextEx_normalIcon;
    public static final int EditTextEx_activeIcon = R.styleable.EditTextEx_activeIcon;
}
