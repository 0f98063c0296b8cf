/*
 * Shows a single ProgressDialog in its own activity, driven by static state. showProgress clears
 * any current dialog, sets a fresh token and starts the activity with the message. onCreate shows
 * the dialog only while a token is set. clearProgress nulls the token and dismisses the live
 * instance, and dismissal finishes the activity and clears the static instance.
 */
package com.obmenia.waiverforever.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obmenia.app.BaseOldActivity;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.extension.ViewExKt;
import com.obmenia.waiverforever.utils.ActivityLauncher;

import me.jessyan.autosize.internal.CancelAdapt;

public class ProgressDialogActivity extends BaseOldActivity implements CancelAdapt {
    private ProgressDialog progressDialog;
    private static ProgressDialogActivity instance;
    private static String currentToken;

    public static void clearProgress() {
        currentToken = null;

        if(instance != null) {
            instance.dismissProgress();
        }
    }

    // 每次只显示一个弹窗，新的会先关闭之前的
    public static void showProgress(Context context, String msg) {
        clearProgress();
        // A new token is set only after clearProgress, so the activity being started sees a
        // non-null token unless another clear happens first.
        currentToken = String.valueOf(System.nanoTime());
        Intent intent = new Intent(context, ProgressDialogActivity.class);
        intent.putExtra("msg", msg);
        ActivityLauncher.startActivity(context, intent);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.no_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null token means clearProgress ran between showProgress and this start, so the
        // activity closes without showing anything.
        if(currentToken == null) {
            finish();
        } else {
            instance = this;

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getIntent().getStringExtra("msg"));
            progressDialog.show();
            // The listener is attached after show(). A later dismissal through dismissProgress
            // triggers it, which finishes the activity and releases the static reference.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                    instance = null;
                }
            });
        }
    }

    public void dismissProgress() {
        ViewExKt.dismissSafely(progressDialog);
    }
}
