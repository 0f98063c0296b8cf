/*
 * Shows an AlertDialog inside its own activity so it can be opened from any Context. show stores
 * the DialogBuilder in a static map under its key and starts the activity with that key. onCreate
 * looks the builder up, builds and shows the dialog, and finishes on dismissal after calling the
 * builder's dismiss listener. onDestroy removes the entry, so each builder serves one activity
 * instance.
 */
package com.obmenia.waiverforever.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.app.BaseOldActivity;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.utils.ActivityLauncher;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.internal.CancelAdapt;

public class DialogActivity extends BaseOldActivity implements CancelAdapt {
    /**
     * Static, so builders and their listeners outlive any activity until onDestroy removes them.
     * An entry whose activity never starts stays in the map.
     */
    private final static Map<String, DialogBuilder> pendingBuilders = new HashMap<>();
    private DialogBuilder currentBuilder;

    @Nullable
    private AlertDialog.Builder buildDialog() {
        // A missing entry, for example after the process is recreated and the static map starts
        // empty, makes the activity close without showing a dialog.
        currentBuilder = pendingBuilders.get(getIntent().getStringExtra("builder"));

        if (currentBuilder == null) {
            finish();
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(currentBuilder.title)
            .setMessage(currentBuilder.message)
            .setPositiveButton(currentBuilder.positiveText, currentBuilder.positiveListener)
            .setNegativeButton(currentBuilder.negativeText, currentBuilder.negativeListener);
        return builder;
    }

    public static void show(@NonNull Context context, @NonNull DialogBuilder dialogBuilder) {
        pendingBuilders.put(dialogBuilder.key, dialogBuilder);
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("builder", dialogBuilder.key);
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

        AlertDialog.Builder builder = buildDialog();
        // buildDialog has already called finish in this case. The check here only stops before
        // create() is reached.
        if (builder == null) {
            finish();
            return;
        }

        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The caller's dismiss listener runs before the activity finishes and receives the
                // same DialogInterface.
                if(currentBuilder.dismissListener != null) {
                    currentBuilder.dismissListener.onDismiss(dialog);
                }
                finish();
            }
        });
        dialog.show();
    }

    public static class DialogBuilder {
        /**
         * The key is the elapsed-realtime milliseconds at construction. Two builders created in
         * the same millisecond share a key, and the later show replaces the earlier map entry.
         */
        public final String key = String.valueOf(SystemClock.elapsedRealtime());
        private String title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private DialogInterface.OnDismissListener dismissListener;

        public DialogBuilder setPositiveButton(String positiveText, DialogInterface.OnClickListener positiveListener) {
            this.positiveText = positiveText;
            this.positiveListener = positiveListener;
            return this;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(currentBuilder != null) {
            // Removing by key frees the builder and its listeners once this activity is gone.
            pendingBuilders.remove(currentBuilder.key);
        }
    }
}
