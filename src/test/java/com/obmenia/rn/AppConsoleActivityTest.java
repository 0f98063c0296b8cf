/*
 * Exercises the signed-in console against a local BackendServer: each test starts a fresh server,
 * points the app at it and signs in as a default account, and some tests sign in again as another
 * user. Screens tracks the activities opened through open() so the after-step can close them
 * before the server stops. open() idles the main looper after building a screen so posted work has
 * run before assertions, and results that depend on the backend are polled with AppTesting.await.
 * The sign-out tests check the landing page, the login state, the local waiver store, the stored
 * token and the backend's record of the device.
 */
package com.obmenia.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppTesting.tap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.obmenia.rn.tab.AccountFragment;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.console.AccountActivity;
import com.obmenia.waiverforever.home.DocumentActivity;
import com.obmenia.waiverforever.login.LoginManager;
import com.obmenia.waiverforever.utils.SharedPrefUtils;
import com.obmenia.waiverforever.welcome.GuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

import app.onboarding.OnBoardingManager;

import app.network.TokenStore;
import backend.BackendServer;
import database.DocDatabase;
import testing.AppTesting;
import testing.Screens;

/**
 * The console of a signed-in user: its tabs (3.1), the dashboard's figures and chart (3.2), the
 * onboarding checklist and its guides (3.3, 3.4), the More menu (3.11), and signing out (2.19),
 * which clears the local store (6.11) and is refused while a waiver waits; switching organisation
 * by signing out (2.20).
 */
@RunWith(RobolectricTestRunner.class)
public class AppConsoleActivityTest {
    private BackendServer backend;
    /**
     * Token from the setup sign-in; the sign-out test uses it to show the backend refuses it
     * afterwards.
     */
    private String token;
    /**
     * Holds the activities opened here; close() in the after-step tears them down.
     */
    private final Screens screens = new Screens();

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        token = AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
    }

    @After
    public void closeScreens() {
        screens.close();
        backend.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = screens.open(type, intent);
        // Idles the main looper so work the activity posted while starting has run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private AppConsoleActivity open(String tabName) {
        // tabName picks the page the console opens on; with null the extra is still added, holding
        // a null value.
        return open(AppConsoleActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppConsoleActivity.class).putExtra("tabName", tabName));
    }

    @Test
    public void tabsSwitchTheConsolesPage() {
        AppConsoleActivity console = open(null);
        TabLayout tabs = console.findViewById(R.id.tl);
        ViewPager pages = console.findViewById(R.id.vp);
        assertEquals(5, tabs.getTabCount());

        // Going from the last tab back, each tap moves to a different page, so a pager that did
        // not follow the tabs would be caught.
        for (int i = tabs.getTabCount() - 1; i >= 0; i--) {
            tap(tabs.getTabAt(i).getCustomView());
            assertEquals(i, pages.getCurrentItem());
            assertEquals(i, tabs.getSelectedTabPosition());
        }
    }

    /** The owner on the first day, onboarding switched on, opens the dashboard and starts the checklist. */
    private AppConsoleActivity startChecklist() throws IOException {
        // Signing in again replaces the setup account with a first-day owner; onboarding is
        // switched on before the dashboard opens so its get-started entry is there to tap.
        AppTesting.signIn(backend, "new-owner@harbor-kayaks.test", "first-day-1");
        OnBoardingManager.getInstance().setEnabled(true);
        AppConsoleActivity console = open("DashboardTabFragment");
        tap(console.findViewById(R.id.tv_get_started));
        return console;
    }

    @Test
    public void getStartedShowsTheChecklistWithItsFirstStepNext() throws Exception {
        ViewGroup steps = startChecklist().findViewById(R.id.ll_items);

        // Three steps: the first waits to be done, the other two are locked.
        assertEquals(3, steps.getChildCount());
        assertEquals(View.VISIBLE, steps.getChildAt(0).findViewById(R.id.iv_wait).getVisibility());
        assertEquals(View.VISIBLE, steps.getChildAt(1).findViewById(R.id.iv_locked).getVisibility());
        assertEquals(View.VISIBLE, steps.getChildAt(2).findViewById(R.id.iv_locked).getVisibility());
    }

    @Test
    public void signStepGuidesThroughTheKioskTabIntoTheKiosk() throws Exception {
        AppConsoleActivity console = startChecklist();
        // Tapping the first step shows the guide overlay; its kiosk-tab target moves the pager to
        // page 4, the last of the five tabs.
        tap(((ViewGroup) console.findViewById(R.id.ll_items)).getChildAt(0));
        View guide = console.findViewById(R.id.guideView);
        assertEquals(View.VISIBLE, guide.getVisibility());

        tap(guide.findViewById(R.id.v_tab_kiosk));
        assertEquals(4, ((ViewPager) console.findViewById(R.id.vp)).getCurrentItem());
        tap(guide.findViewById(R.id.fl_enter_kiosk_mask));

        Intent started = shadowOf(console).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), started.getComponent().getClassName());
        // The document screen is started with a flag asking it to guide the user back to the
        // console.
        assertTrue(started.getBooleanExtra("showBackToConsoleGuide", false));
    }

    @Test
    public void moreMenuShowsTheRowsTheUsersRightsAllowAndOpensTheAccount() throws Exception {
        // Desk staff may view waivers but not edit them.
        AppTesting.signIn(backend, "desk@harbor-kayaks.test", "front-desk-7");
        AppConsoleActivity console = open("MoreFragment");

        assertEquals(View.GONE, console.findViewById(R.id.ll_attach).getVisibility());
        assertEquals(View.VISIBLE, console.findViewById(R.id.ll_check_in).getVisibility());
        assertEquals(View.VISIBLE, console.findViewById(R.id.ll_vote_features).getVisibility());
        tap(console.findViewById(R.id.ll_account));

        assertEquals(AccountActivity.class.getName(), shadowOf(console).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dashboardShowsTheAccountsFiguresAndTodaysUploads() throws Exception {
        // Three waivers uploaded now for acc-1; uploaded_at is in seconds, hence the division by
        // 1000.
        for (int i = 0; i < 3; i++) {
            JsonObject waiver = new JsonObject();
            waiver.addProperty("account", "acc-1");
            waiver.addProperty("uploaded_at", System.currentTimeMillis() / 1000);
            backend.waivers.add(waiver);
        }
        AppConsoleActivity console = open(null);
        TextView devices = console.findViewById(R.id.tv_device_count);
        // The figures load from the backend, so the test waits until the device count has text.
        AppTesting.await(() -> devices.length() > 0);

        assertEquals("1", devices.getText().toString());
        assertEquals("5", ((TextView) console.findViewById(R.id.tv_templates_count)).getText().toString());
        assertEquals("42", ((TextView) console.findViewById(R.id.tv_usage)).getText().toString());
        BarChart chart = console.findViewById(R.id.chart);
        // Seven bars, oldest day first: today's is the last.
        assertEquals(3f, chart.getBarData().getDataSets().get(0).getEntryForIndex(6).getY(), 0f);
        // The bars are drawn opaque.
        assertEquals(0xff, Color.alpha(chart.getBarData().getDataSets().get(0).getColor()));
    }

    @Test
    public void signingOutUnlinksTheDeviceClearsTheLocalStoreAndOpensTheLandingPage() throws Exception {
        // A waiver signed here and since uploaded.
        ResultDoc uploaded = AppTesting.keepSignedWaiver("Ann", 3560400, 0);
        // Marked synced so this waiver does not block sign-out, unlike the unsynced one in the
        // refusal test.
        uploaded.setSynced(true);
        uploaded.save();
        FragmentActivity host = open(FragmentActivity.class, null);
        // AccountFragment is hosted in a plain FragmentActivity and committed at once, so its
        // logout button exists before the click.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AccountFragment()).commitNow();
        host.findViewById(R.id.btn_logout).performClick();
        // In this confirmation the negative button is the one that goes ahead with signing out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Signing out finishes in the background; peek leaves the intent queued for the assertions
        // below.
        AppTesting.await(() -> shadowOf(host).peekNextStartedActivity() != null);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(LoginManager.instance.isLoggedIn());
        assertTrue(DocDatabase.getInstance().getAllWaivers().isEmpty());
        assertEquals("", TokenStore.getToken());
        // The backend no longer knows the device's token.
        assertThrows(IOException.class, () -> AppTesting.call(backend, "GET", "api/v3/auth/getUser", token, null));
    }

    /** More → Account, as AccountActivity holds it. */
    private FragmentActivity openAccount() {
        FragmentActivity host = open(FragmentActivity.class, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AccountFragment()).commitNow();
        return host;
    }

    /**
     * Confirms through the dialog's negative button and idles the looper so the sign-out, or its
     * refusal, has run.
     */
    private static void tapLogOut(FragmentActivity host) {
        host.findViewById(R.id.btn_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signingOutIsRefusedWhileAWaiverWaitsForUpload() throws Exception {
        // Auto upload is off, so the kept waiver stays unsynced and blocks sign-out.
        SharedPrefUtils.setBoolean(RuntimeEnvironment.getApplication(), "auto_upload", false);
        AppTesting.keepSignedWaiver("Ann", 3560400, 0);
        FragmentActivity host = openAccount();

        tapLogOut(host);

        assertEquals(host.getString(R.string.sign_out_disabled_due_to_unsynced_waivers),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Refusal leaves the user signed in and the waiver stored; clearAll then empties the store
        // this test filled.
        assertTrue(LoginManager.instance.isLoggedIn());
        assertEquals(1, DocDatabase.getInstance().getAllWaivers().size());
        DocDatabase.getInstance().clearAll();
    }

    @Test
    public void switchingOrganisationSignsOutAfterConfirming() throws Exception {
        // The second request of the organisation picker: the user's chosen organisation with the credentials.
        String manager = AppTesting.signIn(backend, "manager@lakeside.test&account_id=acc-2", "two-shores");
        FragmentActivity host = openAccount();

        // The organisation name asks whether to log out; confirming it, then the sign-out dialog's
        // negative button, signs out.
        tap(host.findViewById(R.id.tv_organization_name));
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Log out to switch organization?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        tap(ask.findViewById(R.id.positiveButton));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppTesting.await(() -> shadowOf(host).peekNextStartedActivity() != null);

        assertEquals(GuideActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LoginManager.instance.isLoggedIn());
        // The backend no longer keeps the device under the manager's token.
        assertFalse(backend.devices.containsKey(manager));
    }
}
