/*
 * Drives SurveyDialog against a backend started fresh for each test, with a signed-in session. The
 * first survey in the list is put off, then refused, or else taken. After each tap the test reads
 * the survey list back through WaiverApi.getSurveys until the change shows. Taking a survey must
 * open its URL in a VIEW intent and close the dialog.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.obmenia.waiverforever.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import app.account.SurveyList;
import app.api.WaiverApi;
import app.network.BaseCallback;
import backend.BackendServer;
import retrofit2.Call;
import testing.AppTesting;

/**
 * Jobs 11.15-11.18: the console's survey prompt; taken, it opens the survey's page; put off, it is
 * no longer offered on its own, and refused, it is gone from the surveys.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyDialogTest {
    /**
     * A new backend per test, so a survey put off or refused in one test is back for the next.
     */
    private BackendServer backend;
    private FragmentActivity activity;

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        // Signing in comes before the activity is built, so the dialog's requests carry the
        // session.
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The surveys as the app reads them, asked again until done holds (the answer before is sent on its own). */
    private SurveyList surveysWhen(Predicate<SurveyList> done) throws InterruptedException {
        // Reads up to 51 times and returns the last list even if done never held; the assertion
        // that follows then fails.
        SurveyList list = surveys();
        for (int i = 0; i < 50 && !done.test(list); i++) list = surveys();
        return list;
    }

    private SurveyList surveys() throws InterruptedException {
        AtomicReference<SurveyList> list = new AtomicReference<>();
        WaiverApi.getSurveys(new BaseCallback<SurveyList>() {
            @Override
            public void onSuccess(Call<SurveyList> call, SurveyList response) {
                list.set(response);
            }
        });
        // Blocks until the success callback has stored a list; an error answer never sets it.
        AppTesting.await(() -> list.get() != null);
        return list.get();
    }

    @Test
    public void surveyPutOffIsNotOfferedAgainAndRefusedIsGone() throws Exception {
        SurveyDialog.checkAndShow(activity);
        // checkAndShow fetches before it shows anything, so the dialog is waited for instead of
        // read at once.
        AppTesting.await(() -> ShadowDialog.getLatestDialog() != null);
        // The negative button puts the survey off rather than refusing it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();

        // Read until the first survey is no longer open, since the put-off state is sent in a
        // separate request.
        SurveyList.Survey putOff = surveysWhen(list -> !list.surveys.get(0).isOpen()).surveys.get(0);
        assertTrue(putOff.isDismissed());

        SurveyDialog.show(activity, putOff, true);
        // The never button removes the survey, so the list is read until it is empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_never).performClick();
        assertEquals(0, surveysWhen(list -> list.surveys.isEmpty()).surveys.size());
    }

    @Test
    public void takingTheSurveyOpensItsPage() throws Exception {
        // Read before the dialog opens so that its URL can be compared with the started intent.
        SurveyList.Survey survey = surveys().surveys.get(0);
        SurveyDialog.checkAndShow(activity);
        AppTesting.await(() -> ShadowDialog.getLatestDialog() != null);

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();

        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A taken survey opens its page through a plain VIEW intent whose data is the survey's
        // URL.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(survey.url, page.getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
