/*
 * Exercises the console's More tab by following real activity starts. Each test signs in against a
 * fresh BackendServer and opens AppConsoleActivity on a named tab through a Screens helper. A row
 * is tapped, and the intent Robolectric recorded is rebuilt into the page activity, whose WebView
 * URL is then read. The main looper is idled after every open and tap, so posted work runs before
 * the next read. Other tests cover the support-chat dialog and the onboarding checklist's last
 * step, which starts the more-features tour. Screens are closed before the backend stops.
 */
package com.obmenia.rn.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.guide.MoreFeaturesActivity;
import com.obmenia.waiverforever.settings.AboutActivity;
import com.obmenia.waiverforever.widget.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.onboarding.OnBoardingManager;
import backend.BackendServer;
import testing.AppTesting;
import testing.Screens;

/**
 * The console's More tab and the pages its rows open: About with the version (11.7), the quick-start
 * guide (11.8), the acknowledgements (11.9), voting for features (11.10), the help center (11.11)
 * and the support chat (11.12); and the tour of more features the onboarding checklist opens
 * (11.14).
 */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    private BackendServer backend;
    /**
     * Holds the activities that open() creates, so closeScreens can tear all of them down in one
     * call.
     */
    private final Screens screens = new Screens();

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
    }

    @After
    public void closeScreens() {
        // Screens close first, while the backend they talked to is still running.
        screens.close();
        backend.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = screens.open(type, intent);
        // Runs the work the new activity posted during creation, such as a WebView load, before
        // the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private AppConsoleActivity openConsole(String tabName) {
        // tabName selects the tab the console shows on start; these tests pass a fragment's simple
        // class name.
        return open(AppConsoleActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppConsoleActivity.class).putExtra("tabName", tabName));
    }

    /** Taps the row and opens the screen it starts. */
    private Activity follow(Activity console, int row) {
        console.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started activities instead of launching them, so the next recorded
        // intent is taken from the application shadow and rebuilt by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // AboutActivity fits Class<? extends WebActivity>, so it extends WebActivity. It is told
        // apart by class name, and every other started intent is opened as a plain WebActivity.
        Class<? extends WebActivity> page = started.getComponent().getClassName().equals(AboutActivity.class.getName()) ? AboutActivity.class : WebActivity.class;
        return open(page, started);
    }

    private static String loaded(Activity page) {
        // Both page types must contain a WebView with id web_view; the shadow reports the last URL
        // it was asked to load.
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void rowsOpenTheirWebPages() throws Exception {
        AppConsoleActivity console = openConsole("MoreFragment");
        // Each entry pairs a row id with the URL its page should load. The one console is reused,
        // so each follow takes the intent that row's tap just recorded.
        Object[][] rows = {
                {R.id.ll_quick_start, "https://help.example/quick-start"},
                {R.id.ll_vote_features, "https://feedback.example/"},
                {R.id.ll_help, "https://help.example/"},
                {R.id.ll_ack, "file:///android_asset/acknowledgements/acknowledgements.html"},
        };
        for (Object[] row : rows) {
            // row[1] is compared as an Object, so the String equality of the URL decides the
            // match.
            assertEquals(row[1], loaded(follow(console, (Integer) row[0])));
        }

        // The acknowledgements page is the app's own.
        try (InputStream page = console.getAssets().open("acknowledgements/acknowledgements.html")) {
            // Checks the bundled asset's own text, not just its URL, by looking for a library name
            // in it.
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Retrofit"));
        }
    }

    @Test
    public void aboutShowsTheVersionAndTheRegistration() {
        Activity about = follow(openConsole("MoreFragment"), R.id.ll_about);

        assertEquals("v3.56.4_3ea7b25a", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_registration).getVisibility());
        assertEquals("https://about.example/app/3.0/", loaded(about));
    }

    @Test
    public void contactShowsTheSupportChat() {
        // The contact row shows a dialog rather than starting an activity, so no intent is
        // followed here.
        openConsole("MoreFragment").findViewById(R.id.ll_contact).performClick();

        Dialog chat = ShadowDialog.getLatestDialog();
        assertTrue(chat.isShowing());
        assertTrue(((TextView) chat.findViewById(R.id.tv_wechat_account)).getText().toString().contains("示例客服"));
    }

    @Test
    public void checklistsLastStepToursMoreFeatures() throws Exception {
        // Signs in a second account on top of the owner from signIn, before any screen opens.
        AppTesting.signIn(backend, "new-owner@harbor-kayaks.test", "first-day-1");
        OnBoardingManager.getInstance().setEnabled(true);
        // Onboarding is switched on and set to step 1 before the console opens, so the dashboard
        // is created at that point of the checklist.
        OnBoardingManager.getInstance().advanceTo(1);
        AppConsoleActivity console = openConsole("DashboardTabFragment");
        console.findViewById(R.id.tv_get_started).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((ViewGroup) console.findViewById(R.id.ll_items)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tour = shadowOf(console).getNextStartedActivity();
        assertEquals(MoreFeaturesActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals(2, OnBoardingManager.getInstance().getCurrentStep());

        MoreFeaturesActivity features = open(MoreFeaturesActivity.class, tour);
        features.findViewById(R.id.ll_help).performClick();
        // Assumes ll_help starts an intent whose data is the pricing URL; getNextStartedActivity
        // consumes it.
        assertEquals("https://pricing.example/", shadowOf(features).getNextStartedActivity().getDataString());
        features.findViewById(R.id.iv_close).performClick();
        // Tapping close finishes the tour and shows a toast that starts with the all-set string.
        assertTrue(features.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(features.getString(R.string.you_are_all_set)));
    }
}
