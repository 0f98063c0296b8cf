/*
 * Asks for Android runtime permissions through RxPermissions and wraps the request in dialogs.
 * onRequest first checks every permission and runs onGranted at once when all are granted.
 * Otherwise it shows errorMsg with Cancel, which runs onDenied, and OK, which leads to
 * requestWithRationale. The Rx result goes to onPermissionResult, which runs onGranted or
 * onDenied. On denial with a non-empty message, it also offers a dialog that opens the app's
 * system settings page.
 */
package com.obmenia.waiverforever.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.obmenia.waiverforever.R;

import app.ui.AppContext;
import com.tbruyelle.rxpermissions2.RxPermissions;

public final class PermissionHelper implements app.ui.PermissionHelper.PermissionRequester {
    private static void dismissAndRun(Runnable onDenied, DialogInterface dialog, int which) {
        dialog.dismiss();
        onDenied.run();
    }

    private void dismissAndRequest(FragmentActivity activity, Runnable onGranted, Runnable onDenied, String errorMsg, String[] permissions, DialogInterface dialog, int which) {
        dialog.dismiss();
        requestWithRationale(activity, onGranted, onDenied, errorMsg, permissions);
    }

    /**
     * onDenied runs before the settings dialog is shown, so the caller's denial handling does not
     * wait for the user to act on that dialog.
     */
    private static void onPermissionResult(Runnable onGranted, Runnable onDenied, String errorMsg, FragmentActivity activity, Boolean hasGranted) throws Exception {
        if (hasGranted) {
            onGranted.run();
        } else {
            onDenied.run();

            if (!TextUtils.isEmpty(errorMsg)) {
                showSettingsDialog(activity, errorMsg);
            }
        }
    }

    private static void dismissAndOpenSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Uses the application context rather than an activity, and opens the settings screen for
        // this app's own package name.
        ActivityLauncher.openAppSettings(AppContext.getApplication(), AppContext.getApplication().getPackageName());
    }

    @SuppressLint("CheckResult")
    private void requestWithRationale(FragmentActivity activity, Runnable onGranted, Runnable onDenied, @NonNull String errorMsg, String... permissions) {
        // The subscription is not kept. RxPermissions' request emits a single Boolean that is true
        // only when all the requested permissions are granted.
        new RxPermissions(activity).request(permissions).subscribe(hasGranted -> onPermissionResult(onGranted, onDenied, errorMsg, activity, hasGranted));
    }

    private static void showSettingsDialog(FragmentActivity that, String errorMsg) {
        new AlertDialog.Builder(that)
            .setMessage(errorMsg)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.go_settings, (dialog, which) -> dismissAndOpenSettings(dialog, which))
            .create()
            .show();
    }

    @Override
    @SuppressLint("CheckResult")
    public void onRequest(FragmentActivity that, Runnable onGranted, Runnable onDenied, @NonNull String errorMsg, String... permissions) {
        // 创建权限检查器
        RxPermissions permissionChecker = new RxPermissions(that);
        // 检查权限数量
        int grantedCount = 0;
        // With an empty permissions array, the count 0 equals the length 0, so onGranted runs
        // without a dialog. Example: with two permissions and one granted, 1 != 2, so the
        // rationale dialog appears.
        for (String permission : permissions) {
            grantedCount += permissionChecker.isGranted(permission) ? 1 : 0;
        }
        // 如果权限数量等于需要请求的权限数量，则直接执行onGranted
        if (grantedCount == permissions.length) {
            onGranted.run();
            return;
        }

        PermissionHelper that2 = this;
        // Both buttons dismiss the dialog first. OK re-requests every permission, including those
        // already granted, and passes on the same errorMsg for the later settings dialog.
        new AlertDialog.Builder(that)
            .setMessage(errorMsg)
            .setNegativeButton(R.string.cancel, (dialog, which) -> dismissAndRun(onDenied, dialog, which))
            .setPositiveButton(R.string.ok, (dialog, which) -> that2.dismissAndRequest(that, onGranted, onDenied, errorMsg, permissions, dialog, which))
            .create()
            .show();
    }
}
