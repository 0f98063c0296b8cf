/*
 * Presents one survey in a non-cancelable dialog and records what the user does with it.
 * checkAndShow is the automatic entry point. It proceeds only when the email check reports the
 * address as verified and onboarding is not due, then fetches surveys and shows the first open
 * one. Each button first dismisses the dialog, then either opens the survey URL, asks the server
 * to postpone the survey, or asks it never to show the survey again. Every step logs an analytics
 * event whose name depends on whether the user opened the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.obmenia.template.component.DialogBuilder;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.bean.EmptyResponse;
import com.obmenia.waiverforever.login.EmailNotVerifiedDialog;
import com.obmenia.waiverforever.utils.ActivityLauncher;

import app.ui.CollectionUtils;

import app.ui.AppContext;

import kotlin.Unit;

import app.network.BaseCallback;

import app.account.SurveyList;

import app.onboarding.OnBoardingManager;

import app.network.LifecycleCallback;

import app.api.WaiverApi;

import kotlin.jvm.functions.Function1;

import analytics.Analytics;

import retrofit2.Call;

public class SurveyDialog extends DialogBuilder {

    /**
     * Chooses the "_user" or "_auto" suffix for every analytics event this dialog logs.
     */
    private final boolean userTriggered;

    public SurveyDialog(Context context, SurveyList.Survey survey, boolean userTriggered) {
        super(context);
        this.userTriggered = userTriggered;
        ((TextView) contentView.findViewById(R.id.tv_title)).setText(survey.title);
        contentView.findViewById(R.id.btn_positive).setOnClickListener(v -> onPositiveClicked(survey, v));
        contentView.findViewById(R.id.btn_negative).setOnClickListener(v -> onNegativeClicked(survey, v));
        contentView.findViewById(R.id.btn_never).setOnClickListener(v -> onNeverClicked(survey, v));
        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClicked(survey, v));
        // The reward value is formatted into the tip string resource and rendered as HTML, so
        // markup in that string shows as styled text.
        String tip = context.getString(R.string.survey_dialog_tip, survey.rewardSheet);
        ((TextView) contentView.findViewById(R.id.tv_tip)).setText(Html.fromHtml(tip));
        // Back press and outside taps cannot close the dialog, so it closes only through its four
        // buttons.
        setCancelable(false).setCanceledOnTouchOutside(false);

        // The show event is logged during construction, before show() is called on the dialog.
        logShow();
    }

    /**
     * Closing with the X icon counts the same as the negative button: it logs "next" and calls
     * dismissSurvey.
     */
    private void onCloseClicked(SurveyList.Survey survey, View view) {
        dismiss();
        submitNext(survey.id);
    }

    private void submitNever(String id) {
        logNever();
        // The response body is ignored; the dialog is already dismissed before this request is
        // sent.
        WaiverApi.neverShowSurvey(id, new BaseCallback<EmptyResponse>() {
            @Override
            public void onSuccess(@NonNull Call<EmptyResponse> call, @NonNull EmptyResponse emptyResponse) {
            }
        });
    }

    private void submitNext(String id) {
        logNext();
        WaiverApi.dismissSurvey(id, new BaseCallback<EmptyResponse>() {
            @Override
            public void onSuccess(@NonNull Call<EmptyResponse> call, @NonNull EmptyResponse emptyResponse) {
            }
        });
    }

    private void openUrl(String url) {
        logTake();
        ActivityLauncher.openUrl(AppContext.getApplication(), url);
    }

    private void onPositiveClicked(SurveyList.Survey survey, View view) {
        dismiss();
        openUrl(survey.url);
    }

    private void onNegativeClicked(SurveyList.Survey survey, View view) {
        dismiss();
        submitNext(survey.id);
    }

    private void onNeverClicked(SurveyList.Survey survey, View view) {
        dismiss();
        submitNever(survey.id);
    }

    public static void show(Activity activity, SurveyList.Survey survey, boolean userTriggered) {
        new SurveyDialog(activity, survey, userTriggered).show();
    }

    public static void checkAndShow(FragmentActivity activity) {
        EmailNotVerifiedDialog.Companion.showIfNeeded(activity, false, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean notVerified) {
                // When the email is not verified, the verification flow takes over and no survey
                // is fetched.
                if (notVerified) return null;
                // Onboarding takes priority, so no survey is requested while it is still due.
                if (OnBoardingManager.getInstance().shouldShowOnBoarding()) return null;
                WaiverApi.getSurveys(new LifecycleCallback<SurveyList>(activity) {
                    @Override
                    public void onAttachedSuccess(@NonNull Call<SurveyList> call, @NonNull SurveyList surveyList) {
                        super.onAttachedSuccess(call, surveyList);
                        // A null or empty survey list shows nothing.
                        if (CollectionUtils.isEmpty(surveyList.surveys)) return;
                        for (SurveyList.Survey survey : surveyList.surveys) {
                            // Only the first open survey in list order is shown, and the loop
                            // returns right away, so each check shows at most one dialog.
                            if (survey.isOpen()) {
                                SurveyDialog.show(activity, survey, false);
                                return;
                            }
                        }
                    }
                });
                return null;
            }
        });

    }

    private void logNever() {
        Analytics.event(getEventPrefix()).param("never", "N/A").log();
    }

    private void logNext() {
        Analytics.event(getEventPrefix()).param("next", "N/A").log();
    }

    private void logTake() {
        Analytics.event(getEventPrefix()).param("take", "N/A").log();
    }

    private void logShow() {
        Analytics.event(getEventPrefix()).param("show", "N/A").log();
    }

    /**
     * For example, userTriggered false gives "survey_auto", and logTake then logs that event with
     * param "take" set to "N/A".
     */
    private String getEventPrefix() {
        StringBuilder builder = new StringBuilder();
        builder.append("survey");
        builder.append(userTriggered ? "_user" : "_auto");
        return builder.toString();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_survey;
    }
}
