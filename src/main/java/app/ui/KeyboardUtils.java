/*
 * Hides the soft keyboard for the window identified by a token through InputMethodManager, with
 * caller-chosen flags or HIDE_NOT_ALWAYS by default.
 */
package app.ui;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

public final class KeyboardUtils {

    public static void hideKeyboard(@NonNull Context context, @NonNull IBinder token, int flags) {
        InputMethodManager manager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(token, flags);
    }

    public static void hideKeyboard(@NonNull Context context, @NonNull IBinder token) {
        // HIDE_NOT_ALWAYS skips hiding when the keyboard was shown with SHOW_FORCED.
        hideKeyboard(context, token, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
