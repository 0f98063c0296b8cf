package com.obmenia.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.obmenia.barcodereader.ScanDelegateActivity;
import com.obmenia.barcodereader.model.ScanResult;
import com.obmenia.rn.tab.AccountFragment;
import com.obmenia.rn.tab.templates.WaiverListFragment;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.console.AccountActivity;
import com.obmenia.waiverforever.home.DocumentActivity;
import com.obmenia.waiverforever.login.LoginManager;
import com.obmenia.waiverforever.welcome.GuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.onboarding.OnBoardingManager;

import app.network.TokenStore;
import backend.BackendServer;
import database.DocDatabase;
import testing.AppTesting;

/**
 * The console of a signed-in user: its tabs (3.1), the dashboard's figures and chart (3.2), the
 * onboarding checklist and its guides (3.3, 3.4), the More menu (3.11), signing out, which
 * clears the local store (6.11), and the Waivers tab's search by a scanned driver's licence (7.4).
 */
@RunWith(RobolectricTestRunner.class)
public class AppConsoleActivityTest {
    private BackendServer backend;
    private String token;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        token = AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
    }

    @After
    public void closeScreens() {
        opened.forEach(controller -> controller.pause().stop().destroy());
        backend.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private AppConsoleActivity open(String tabName) {
        return open(AppConsoleActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppConsoleActivity.class).putExtra("tabName", tabName));
    }

    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchTheConsolesPage() {
        AppConsoleActivity console = open(null);
        TabLayout tabs = console.findViewById(R.id.tl);
        ViewPager pages = console.findViewById(R.id.vp);
        assertEquals(5, tabs.getTabCount());

        for (int i = tabs.getTabCount() - 1; i >= 0; i--) {
            tap(tabs.getTabAt(i).getCustomView());
            assertEquals(i, pages.getCurrentItem());
            assertEquals(i, tabs.getSelectedTabPosition());
        }
    }

    @Test
    public void scannedLicenceSearchesTheWaiversForItsHolder() throws Exception {
        AppConsoleActivity console = open("WaiverListFragment");
        View list = console.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof WaiverListFragment).findFirst().get().requireView();
        // Harbor Kayaks has the ID scanning feature.
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_scan_qr_code).getVisibility());
        tap(list.findViewById(R.id.iv_scan_qr_code));
        Intent scan = shadowOf(console).getNextStartedActivity();
        assertEquals(ScanDelegateActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(ScanResult.TYPE_PDF417, scan.getIntExtra("format", 0));

        // The scanner's answer, as ScanDelegateActivity broadcasts it under the list's request id.
        ScanResult licence = new ScanResult();
        licence.success = true;
        licence.type = ScanResult.TYPE_PDF417;
        licence.rawData = "@\n\u001e\rANSI 636014080002DL00410278ZC03190008DLDAQD7654321\nDCSHART\nDACZOE\nDBB03021988\n";
        LocalBroadcastManager.getInstance(console).sendBroadcast(new Intent("com.obmenia.waiverforever.action.scan_result")
                .putExtra("requestId", scan.getStringExtra("requestId")).putExtra("success", true).putExtra("data", licence));
        TextView total = list.findViewById(R.id.tv_total_count);
        AppTesting.await(() -> total.getText().toString().equals("Total: 1"));

        assertEquals("ZOE HART", ((TextView) list.findViewById(R.id.et_search_keyword)).getText().toString());
        assertEquals("Total: 1", total.getText().toString());
    }

    /** The owner on the first day, onboarding switched on, opens the dashboard and starts the checklist. */
    private AppConsoleActivity startChecklist() throws IOException {
        AppTesting.signIn(backend, "new-owner@harbor-kayaks.test", "first-day-1");
        OnBoardingManager.getInstance().setEnabled(true);
        AppConsoleActivity console = open("DashboardTabFragment");
        tap(console.findViewById(R.id.tv_get_started));
        return console;
    }

    @Test
    public void getStartedShowsTheChecklistWithItsFirstStepNext() throws Exception {
        ViewGroup steps = startChecklist().findViewById(R.id.ll_items);

        assertEquals(3, steps.getChildCount());
        assertEquals(View.VISIBLE, steps.getChildAt(0).findViewById(R.id.iv_wait).getVisibility());
        assertEquals(View.VISIBLE, steps.getChildAt(1).findViewById(R.id.iv_locked).getVisibility());
        assertEquals(View.VISIBLE, steps.getChildAt(2).findViewById(R.id.iv_locked).getVisibility());
    }

    @Test
    public void signStepGuidesThroughTheKioskTabIntoTheKiosk() throws Exception {
        AppConsoleActivity console = startChecklist();
        tap(((ViewGroup) console.findViewById(R.id.ll_items)).getChildAt(0));
        View guide = console.findViewById(R.id.guideView);
        assertEquals(View.VISIBLE, guide.getVisibility());

        tap(guide.findViewById(R.id.v_tab_kiosk));
        assertEquals(4, ((ViewPager) console.findViewById(R.id.vp)).getCurrentItem());
        tap(guide.findViewById(R.id.fl_enter_kiosk_mask));

        Intent started = shadowOf(console).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), started.getComponent().getClassName());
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
        for (int i = 0; i < 3; i++) {
            JsonObject waiver = new JsonObject();
            waiver.addProperty("account", "acc-1");
            waiver.addProperty("uploaded_at", System.currentTimeMillis() / 1000);
            backend.waivers.add(waiver);
        }
        AppConsoleActivity console = open(null);
        TextView devices = console.findViewById(R.id.tv_device_count);
        AppTesting.await(() -> devices.length() > 0);

        assertEquals("1", devices.getText().toString());
        assertEquals("5", ((TextView) console.findViewById(R.id.tv_templates_count)).getText().toString());
        assertEquals("42", ((TextView) console.findViewById(R.id.tv_usage)).getText().toString());
        BarChart chart = console.findViewById(R.id.chart);
        // Seven bars, oldest day first: today's is the last.
        assertEquals(3f, chart.getBarData().getDataSets().get(0).getEntryForIndex(6).getY(), 0f);
    }

    @Test
    public void signingOutUnlinksTheDeviceClearsTheLocalStoreAndOpensTheLandingPage() throws Exception {
        // A waiver signed here and since uploaded.
        ResultDoc uploaded = AppTesting.keepSignedWaiver("Ann", 3560400, 0);
        uploaded.setSynced(true);
        uploaded.save();
        FragmentActivity host = open(FragmentActivity.class, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AccountFragment()).commitNow();
        host.findViewById(R.id.btn_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTesting.await(() -> shadowOf(host).peekNextStartedActivity() != null);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(LoginManager.instance.isLoggedIn());
        assertTrue(DocDatabase.getInstance().getAllWaivers().isEmpty());
        assertEquals("", TokenStore.getToken());
        // The backend no longer knows the device's token.
        assertThrows(IOException.class, () -> AppTesting.call(backend, "GET", "api/v3/auth/getUser", token, null));
    }
}
