package res;

import com.obmenia.waiverforever.R;

public final class ResourceIds {
    /**
     * Compile-time constant: the compiler inlines it into callers, so changing it requires
     * recompiling them.
     */
    public static final int stringResId = 2131297488;

    /**
     * The clear icon EditTextEx draws at the end of a focused, non-empty field.
     */
    public static final int clearIcon = R.drawable.ic_edit_clear;
}
