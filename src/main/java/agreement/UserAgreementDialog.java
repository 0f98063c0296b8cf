/*
 * Gates startup on a one-time agreement prompt. showIfNeeded runs the callback at once when
 * isAgreed holds. Otherwise it shows a dialog that can't be cancelled, whose prompt text links to
 * the terms and privacy pages. Agreeing runs the stored callback, closes the dialog and writes 1
 * under the agreement key in the default MMKV store, so later isAgreed checks pass. Disagreeing
 * replaces the same dialog's title and content with a confirmation view and rewires the negative
 * button to kill the process.
 */
package agreement;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ui.AppContext;
import app.ui.ChannelUtils;
import app.ui.ClickableUrlSpan;
import app.ui.HtmlLinkifier;

import com.obmenia.template.component.TextDialog;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.web.WebActivity;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

public class UserAgreementDialog {

    /**
     * Holds 1 once the user agrees; isAgreed compares against exactly 1, so the default 0 or any
     * other stored value counts as not agreed.
     */
    private static final String KEY_AGREED_NEW_USER_AGREEMENT_VERSION = "agreed_new_user_agreement_version";

    private final TextDialog dialog;

    private final Context context;

    /**
     * Set by show and run by markAgreed; show must run before a click can reach markAgreed, or
     * run() is called on null.
     */
    private Runnable onAgreed;

    public UserAgreementDialog(Context context) {
        this.context = context;
        dialog = new TextDialog(context);
        dialog.setTitleRes(R.string.new_user_agreement_dialog_title);
        dialog.setPositiveButton(R.string.agree, this::onAgreeClick);
        dialog.setNegativeButton(R.string.disagree, this::onDisagreeClick);
        dialog.setNegativeTextColor(context.getResources().getColor(R.color.colorPrimary));
    }

    public static boolean isAgreed() {
        // Outside the domestic channel this returns true without reading storage; inside it, only
        // a stored 1 counts.
        return !ChannelUtils.isDomesticChannel() || MMKV.defaultMMKV().decodeInt(KEY_AGREED_NEW_USER_AGREEMENT_VERSION, 0) == 1;
    }

    public static void showIfNeeded(@NonNull Context context, @NonNull Runnable onAgreed) {
        if (isAgreed()) {
            onAgreed.run();
            return;
        }

        UserAgreementDialog dialog = new UserAgreementDialog(context);
        dialog.show(onAgreed);
    }

    public void show(@NonNull Runnable onAgreed) {
        this.onAgreed = onAgreed;

        // The view is inflated with the dialog's own context, so it takes the dialog's theme.
        View view = LayoutInflater.from(dialog.getDialog().getContext()).inflate(R.layout.dialog_content_agreement, null);
        setupAgreementText(view);
        dialog.setContentView(view);
        // With cancel and outside-touch both off, the two buttons are the only way to close the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void onAgreeClick(DialogInterface dialog, int which) {
        markAgreed();
    }

    private void markAgreed() {
        // The order is callback first, then dismiss, then the write of the flag.
        onAgreed.run();
        dialog.dismiss();
        MMKV.defaultMMKV().encode(KEY_AGREED_NEW_USER_AGREEMENT_VERSION, 1);
    }

    /**
     * Opens the confirmation step in place of the current content; the true result goes back to
     * TextDialog's negative-button handler.
     */
    private boolean onDisagreeClick() {
        showConfirmDialog();

        return true;
    }

    /**
     * Reuses the open dialog and replaces its title, body and negative button, while the positive
     * button still leads to markAgreed.
     */
    private void showConfirmDialog() {
        dialog.setTitleRes(R.string.privacy);
        View view = LayoutInflater.from(dialog.getDialog().getContext()).inflate(R.layout.dialog_content_agreement_confirm, null);
        setupAgreementText(view);
        dialog.setContentView(view);
        dialog.setNegativeButton(R.string.disagree_exit, this::onExitClick);
    }

    private void exitApp() {
        // Ends the current process directly; no activity finishing runs first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private boolean onExitClick() {
        exitApp();

        return false;
    }

    /**
     * Builds the prompt from the string resource, with links limited to the wfapp scheme.
     * LinkMovementMethod is needed so the spans receive taps.
     */
    private void setupAgreementText(View view) {
        ClickableUrlSpan.LinkHandler handler = new ClickableUrlSpan.LinkHandler() {
            @Override
            public List<String> getAllowedSchemes() {
                List<String> result = new ArrayList<>();
                result.add("wfapp");

                return result;
            }

            @Override
            public void openLink(@NonNull String scheme) {
                // Any allowed link whose value ends in privacy opens the bundled privacy page;
                // every other link opens the terms URL.
                if (scheme.endsWith("privacy")) {
                    openPrivacyPolicy();
                } else {
                    openTerms();
                }
            }

            @Override
            public int getColor() {
                return context.getResources().getColor(R.color.colorPrimary);
            }
        };

        TextView tvPrompt = view.findViewById(R.id.tv_prompt);
        tvPrompt.setText(HtmlLinkifier.linkify(context.getString(R.string.new_user_agreement_prompt), handler));
        tvPrompt.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openTerms() {
        WebActivity.startWithUrl(AppContext.getApplication(), context.getString(R.string.terms_url));
    }

    private void openPrivacyPolicy() {
        WebActivity.start(AppContext.getAppContext(), context.getString(R.string.privacy), "file:///android_asset/agreement/privacy_policy_zh_cn.html");
    }

}
