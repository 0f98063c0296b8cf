/*
 * Passes permission requests to one static PermissionRequester, which decides how to ask and
 * whether to run onSuccess or onFailed. setRequester must be called before requestPermissions.
 */
package app.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

public class PermissionHelper {

    private static PermissionRequester requester;

    public static void requestPermissions(FragmentActivity activity, Runnable onSuccess, Runnable onFailed, @NonNull String permission, String... permissions) {
        requester.onRequest(activity, onSuccess, onFailed, permission, permissions);
    }

    public static void setRequester(@NonNull PermissionRequester requester) {
        PermissionHelper.requester = requester;
    }

    public interface PermissionRequester {
        void onRequest(FragmentActivity activity, Runnable onSuccess, Runnable onFailed, @NonNull String permission, String... permissions);
    }
}
