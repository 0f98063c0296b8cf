/*
 * Shows a short text tip in a dialog that is 240 dp wide and closes itself after a delay. Callers
 * set the text through the chainable setters, then call showFor with the display time. showFor
 * shows the dialog and posts a dismiss through ThreadUtils.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.extension.ViewExKt;

import app.ui.ThreadUtils;
import app.ui.DensityUtils;

public class TipDialog {
    private final TextView tipView;
    private final Dialog dialog;
    private final Context context;

    public TipDialog(Context context) {
        this.context=context;
        dialog = new Dialog(context, R.style.CustomDialog);
        // Resize mode makes the window adjust when the soft keyboard appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
        tipView = view.findViewById(R.id.tv_tip);

        int width = computeWidth();
        // Width is fixed to computeWidth's result, and the height wraps the tip text.
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void showFor(long time) {
        dialog.show();
        // A negative time is clamped to 0, so the dismiss is posted with no delay.
        ThreadUtils.postDelayed(this::dismiss, Math.max(time, 0));
    }

    private int computeWidth() {
        // Converting from dp keeps the tip at the same physical width on screens of different
        // densities.
        return DensityUtils.dpToPx(context, 240F);
    }

    private void dismiss() {
        ViewExKt.dismissSafely(dialog);
    }

    public TipDialog setTextResource(@StringRes int resId) {
        return setText(context.getString(resId));
    }

    public TipDialog setText(@Nullable String text) {
        tipView.setText(text);
        return this;
    }
}
