/*
 * Wraps at most one ProgressDialog per helper for the given Activity. Each show call first
 * dismisses any dialog still showing, then builds a new one with the message and shows it.
 * updateMessage and hide act on the most recent dialog. If showing fails, the exception is printed
 * and reported to CrashLogger rather than thrown to the caller.
 */
package app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.waiverforever.extension.ViewExKt;

import crash.CrashLogger;

public class ProgressDialogHelper {
    private final Activity activity;
    /**
     * Latest dialog built by showProgressCancelable; it stays null until the first show, which is
     * why dismissProgress and updateMessage check it first.
     */
    private ProgressDialog progressDialog;

    public ProgressDialogHelper(@NonNull Activity activity) {
        this.activity = activity;
    }

    private void initProgressDialog(String message) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
    }

    public void dismissProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            ViewExKt.dismissSafely(progressDialog);
        }
    }

    public void updateMessage(@Nullable String message) {
        // Before the first show there is nothing to update, so the call does nothing.
        if (progressDialog == null) return;
        progressDialog.setMessage(message);
    }

    public void showProgressCancelable(@Nullable String message, boolean cancelable) {
        // Dismissing first matters because the field is replaced on the next line; a dialog still
        // showing would otherwise lose its only reference here.
        dismissProgress();
        initProgressDialog(message);
        // Any exception from configuring or showing the dialog is caught, so the caller carries on
        // without a visible progress dialog.
        try {
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            CrashLogger.report(e);
        }
    }


    public void hideProgress() {
        dismissProgress();
    }

    public void showProgress(@Nullable String message) {
        // Defaults to cancelable, so the user can dismiss this progress dialog with back.
        showProgressCancelable(message, true);
    }
}
