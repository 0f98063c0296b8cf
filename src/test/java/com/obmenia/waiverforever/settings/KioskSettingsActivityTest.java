/*
 * Tests the kiosk settings screen after a real sign-in through the login screen. The setup waits
 * until the console has been launched and the splash pages have loaded. The tests cover switching
 * on automatic upload to send a waiting waiver, the text size carrying over to the kiosk screen,
 * the current and the chosen splash page, removing uploaded waivers while keeping waiting ones,
 * and setting a passcode with two matching entries and turning it off. The debug screen's saved
 * server address is also checked. keepWaitingWaiver stores one local waiver that has not been
 * uploaded. Screens opens the activities and is closed after each test, before the backend stops.
 */
package com.obmenia.waiverforever.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppTesting.tap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.home.DocumentActivity;
import com.obmenia.waiverforever.login.LoginActivity;
import com.obmenia.waiverforever.utils.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.attrs.BaseUrlProvider;
import backend.BackendServer;
import database.DocDatabase;
import splash.SplashPageManager;
import testing.AppTesting;
import testing.Screens;

/**
 * Kiosk settings after signing in: automatic upload switched on sends the waiting waivers (11.1);
 * the text size the kiosk takes (11.2); the current splash page, then the chosen one (11.3);
 * uploaded waivers removed, waiting ones kept (11.4); a passcode set with two entries (11.5) and
 * turned off (11.6). And the debug screen pointing the app at another server (11.13).
 */
@RunWith(RobolectricTestRunner.class)
public class KioskSettingsActivityTest {
    private BackendServer backend;
    private final Screens screens = new Screens();

    @Before
    public void signInOnTheLoginScreen() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.et_email);
        email.setText("owner@harbor-kayaks.test");
        ((EditText) login.findViewById(R.id.et_password)).setText("paddle-2024");
        ((View) email.getParent()).performClick();
        login.findViewById(R.id.btn_sign_in).performClick();
        // The console opens; the account's content loads behind it.
        AppTesting.await(() -> shadowOf(login).peekNextStartedActivity() != null && SplashPageManager.getInstance().getCurrentPage() != null);
    }

    @After
    public void stopBackend() {
        screens.close();
        backend.stop();
    }

    /** A waiver signed here and waiting for upload, with automatic upload off. */
    private static void keepWaitingWaiver() throws Exception {
        SharedPrefUtils.setBoolean(RuntimeEnvironment.getApplication(), "auto_upload", false);
        // Clearing the local database makes this waiver the only one, so counts of waiting waivers
        // start from one.
        DocDatabase.getInstance().clearAll();
        AppTesting.keepSignedWaiver("Ann", 3560400, 0);
    }

    @Test
    public void labelShowsTheCurrentSplashPageThenTheChosenOne() throws Exception {
        KioskSettingsActivity settings = Robolectric.buildActivity(KioskSettingsActivity.class).setup().get();
        TextView label = settings.findViewById(R.id.tv_current_splash_page);
        assertEquals("Front desk", label.getText().toString());

        settings.findViewById(R.id.rl_choose_splash_pages).performClick();
        // The chooser follows the reload of the pages.
        AppTesting.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ListView pages = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Position 0 is the current page, and clicking position 1 makes the second page current.
        assertEquals(0, pages.getCheckedItemPosition());
        shadowOf(pages).performItemClick(1);

        assertEquals("Summer camp", label.getText().toString());
    }

    @Test
    public void automaticUploadSwitchedOnSendsTheWaitingWaivers() throws Exception {
        keepWaitingWaiver();
        // Read before the screen opens, so the test can check that the upload added exactly one
        // record.
        int before = backend.waivers.size();
        KioskSettingsActivity settings = screens.open(KioskSettingsActivity.class, null);
        Switch autoUpload = settings.findViewById(R.id.auto_upload_switch);
        assertFalse(autoUpload.isChecked());

        tap(settings.findViewById(R.id.auto_upload));
        AppTesting.await(() -> DocDatabase.getInstance().getUnSyncedWaivers().isEmpty());

        assertTrue(autoUpload.isChecked());
        assertEquals(before + 1, backend.waivers.size());
    }

    @Test
    public void textSizeSetHereIsTheKiosks() {
        KioskSettingsActivity settings = screens.open(KioskSettingsActivity.class, null);

        ((SeekBar) settings.findViewById(R.id.seek_bar_text_scale)).setProgress(100);

        assertEquals("1.30", ((TextView) settings.findViewById(R.id.tv_font_scale_value)).getText().toString());
        DocumentActivity kiosk = screens.open(DocumentActivity.class, null);
        assertEquals(1.3f, kiosk.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void removingUploadedWaiversKeepsTheWaitingOnes() throws Exception {
        keepWaitingWaiver();
        ResultDoc uploaded = AppTesting.keepSignedWaiver("Ben", 3560400, 0);
        // Marking the waiver synced and saving it makes it count as uploaded, which is what the
        // removal targets.
        uploaded.setSynced(true);
        uploaded.save();
        KioskSettingsActivity settings = screens.open(KioskSettingsActivity.class, null);

        tap(settings.findViewById(R.id.rl_remove_uploaded_waivers));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTesting.await(() -> DocDatabase.getInstance().getAllWaivers().size() == 1);

        // The one waiver left is the unsynced one, so only uploaded waivers were removed.
        assertEquals(1, DocDatabase.getInstance().getUnSyncedWaivers().size());
    }

    @Test
    public void passcodeIsSetWithTwoMatchingEntriesThenTurnedOff() {
        // Kept as a controller so the screen can be paused and resumed after the keypad closes.
        ActivityController<KioskSettingsActivity> controller = screens.controller(KioskSettingsActivity.class, null);
        Switch passcode = controller.get().findViewById(R.id.settings_passcode_switch);

        tap(controller.get().findViewById(R.id.kiosk_mode_passcode));
        PasswordManagerActivity keypad = screens.open(PasswordManagerActivity.class, shadowOf(controller.get()).getNextStartedActivity());
        ViewGroup keys = keypad.findViewById(R.id.number_keyboard);
        for (int entry = 0; entry < 2; entry++) {
            for (int key : new int[]{1, 9, 9, 0}) {
                // The keypad's first nine children are the digits 1 to 9, and the tenth is 0. For
                // example, key 9 maps to child 8 and key 0 maps to child 9.
                keys.getChildAt(key == 0 ? 9 : key - 1).performClick();
            }
            // Running 300 ms of the main looper's delayed work after each entry lets the keypad
            // take the first code before the second is typed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertTrue(keypad.isFinishing());
        // Pausing and resuming makes the settings screen refresh its switch from the passcode that
        // was just stored.
        controller.pause().resume();

        assertTrue(passcode.isChecked());
        assertTrue(PasswordStore.checkPasscode(keypad, "1990"));
        // With a passcode set, tapping the row again turns it off and removes the stored code.
        tap(controller.get().findViewById(R.id.kiosk_mode_passcode));
        assertFalse(passcode.isChecked());
        assertFalse(PasswordStore.hasPasscode(keypad));
    }

    @Test
    public void debugScreenPointsTheAppAtAnotherServer() {
        DebugActivity debug = screens.open(DebugActivity.class, null);
        EditText address = debug.findViewById(R.id.et_server_url);
        // The debug screen starts with the address the app currently uses, which here is the test
        // backend's.
        assertEquals(backend.baseUrl(), address.getText().toString());

        address.setText("http://127.0.0.1:8801");
        debug.findViewById(R.id.btn_save).performClick();

        assertEquals("http://127.0.0.1:8801", BaseUrlProvider.getBaseUrl(debug));
    }
}
