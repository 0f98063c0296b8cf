/*
 * Sends links in the app's own scheme through the package manager to the dispatch activity the
 * manifest names, then checks what the dispatcher started, or that it started nothing. follow()
 * makes one full trip: resolve the link, build and set up the dispatcher, confirm that it finishes
 * at once, destroy it, idle the main looper, and return the next started intent, which can be
 * null. Work the dispatcher hands off, such as deleting, uploading and signing out, is awaited
 * against the local database and the backend's events, waivers and devices. Each test signs in to
 * a fresh backend and starts with an empty local database.
 */
package com.obmenia.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.obmenia.router.commands.AttachPictureActivity;
import com.obmenia.router.commands.ScanToCheckInActivity;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.bonussheets.BonusSheetsActivity;
import com.obmenia.waiverforever.home.DocumentActivity;
import com.obmenia.waiverforever.home.RenewActivity;
import com.obmenia.waiverforever.login.LoginManager;
import com.obmenia.waiverforever.recentlysigned.GetMoreSheetsActivity;
import com.obmenia.waiverforever.recentlysigned.LocalUploadedWaiversActivity;
import com.obmenia.waiverforever.settings.KioskSettingsActivity;
import com.obmenia.waiverforever.utils.SharedPrefUtils;
import com.obmenia.waiverforever.waivermanager.SheetLimitReachedDialogActivity;
import com.obmenia.waiverforever.welcome.GuideActivity;
import com.obmenia.waiverforever.welcome.WelcomeActivity;
import com.obmenia.waiverforever.widget.dialog.DialogActivity;
import com.obmenia.waiverforever.widget.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import app.network.TokenStore;
import backend.BackendServer;
import database.DocDatabase;
import testing.AppTesting;
import testing.Screens;

/**
 * wfapp:// links from outside the app (10.1), each reaching its command through the manifest's
 * filter and CommandDispatchActivity: the screens they open (10.2-10.6, 10.8-10.12, 10.14-10.16,
 * 10.18, 10.19, 10.22), a local waiver deleted (10.7), waiting waivers uploaded (10.13, 10.23), a
 * waiver renewed (10.17), signing out (10.20); the support chat over the app's screen (10.21); and
 * the links their checks refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandDispatchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Screens screens = new Screens();
    private BackendServer backend;
    private String token;

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        // Wi-Fi is reported as on, so the upload links find a network.
        AppTesting.wifi(true);
        // The token is kept for checking the builder address and the backend's device list.
        token = AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        // Emptying the local store lets the delete and upload tests count from zero.
        DocDatabase.getInstance().clearAll();
        // Only the links upload.
        SharedPrefUtils.setBoolean(app, "auto_upload", false);
    }

    @After
    public void closeScreens() {
        screens.close();
        backend.stop();
    }

    /** The system's VIEW intent for the link, delivered to the activity the manifest resolves it to. */
    private Intent follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        // Fails here when the manifest sends the link to a different activity, before any dispatch
        // is attempted.
        assertEquals(CommandDispatchActivity.class.getName(), target.activityInfo.name);
        ActivityController<CommandDispatchActivity> dispatch = Robolectric.buildActivity(CommandDispatchActivity.class, view).setup();
        // The dispatcher does its work during setup and finishes at once; it never stays on
        // screen.
        assertTrue(dispatch.get().isFinishing());
        // The system then destroys the finished dispatcher.
        dispatch.pause().stop().destroy();
        // Idling runs whatever the dispatcher posted before the started intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the link's checks refused it and nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the screen to be started, passing over the others started before it. */
    private Intent awaitStarted(Class<?> screen) throws InterruptedException {
        AtomicReference<Intent> found = new AtomicReference<>();
        AppTesting.await(() -> {
            // Drains started intents in order until one matches; non-matching intents are consumed
            // and lost, so later reads do not see them.
            for (Intent next; found.get() == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Intents with no explicit component are passed over.
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) found.set(next);
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void linksOpenTheirScreens() {
        // Each entry pairs a link with the screen it must start.
        Object[][] links = {
                {"wfapp://more/attach_picture", AttachPictureActivity.class},
                {"wfapp://more/scan_checkin", ScanToCheckInActivity.class},
                {"wfapp://kiosk", DocumentActivity.class},
                {"wfapp://kiosk/settings", KioskSettingsActivity.class},
                {"wfapp://account/more_sheets", GetMoreSheetsActivity.class},
                {"wfapp://account/recently_signed", LocalUploadedWaiversActivity.class},
                {"wfapp://account/bonus_sheets", BonusSheetsActivity.class},
                {"wfapp://sheet_limit_reached/tip", SheetLimitReachedDialogActivity.class},
                {"wfapp://templates/recently", WelcomeActivity.class},
        };
        for (Object[] link : links) {
            assertOpens((Class<?>) link[1], follow((String) link[0]));
        }

        // The splash link opens the kiosk screen marked for its splash page through this boolean
        // extra.
        assertTrue(follow("wfapp://kiosk/splash").getBooleanExtra("forSplashPage", false));
        Intent collect = follow("wfapp://templates/collect_from_device?template_id=t-1&version_id=dk-kayak");
        assertOpens(DocumentActivity.class, collect);
        // The collect link sets mode 1 and passes the version_id query parameter on as doc_key.
        assertEquals(1, collect.getIntExtra("mode", 0));
        assertEquals("dk-kayak", collect.getStringExtra("doc_key"));

        String[][] pages = {
                {"wfapp://more/about", "https://about.example/app/3.56.4/"},
                {"wfapp://more/acknowledgements", "file:///android_asset/acknowledgements/acknowledgements.html"},
                {"wfapp://more/guide", app.getString(R.string.tutorial_url)},
                {"wfapp://more/help", app.getString(R.string.help_center_url)},
        };
        for (String[] page : pages) {
            Intent web = follow(page[0]);
            assertOpens(WebActivity.class, web);
            assertEquals(page[1], web.getStringExtra("url"));
        }
        String builder = follow("wfapp://templates/modify?template_id=t-2").getStringExtra("url");
        // The builder page must end with the sign-in path carrying this test's token and a
        // redirect naming template t-2; the first argument prints the whole address when the check
        // fails.
        assertTrue(builder, builder.endsWith("/auth/signin?access_token=" + token + "&from=template/t-2/template_builder?app_view_mode"));
    }

    @Test
    public void linksFailingTheirChecksOpenNothing() {
        // Redirects of the single sign-on go to the sign-in library, not to the router.
        ResolveInfo sso = app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("wfapp://sso/login")), 0);
        assertFalse(CommandDispatchActivity.class.getName().equals(sso.activityInfo.name));

        // The same collect link without version_id is refused and starts nothing.
        assertNull(follow("wfapp://templates/collect_from_device?template_id=t-1"));
        TokenStore.clearTokens();
        // With the tokens cleared, the account link is refused and opens nothing.
        assertNull(follow("wfapp://account/bonus_sheets"));
    }

    @Test
    public void deleteLinkRemovesTheLocalWaiverAndReportsIt() throws Exception {
        ResultDoc doc = AppTesting.keepSignedWaiver("Ann", 3560400, 0);
        // A device ends the app on an exception its threads leave uncaught; no id, or an id that is no row, finds none.
        AtomicReference<Throwable> uncaught = new AtomicReference<>();
        // Exceptions thrown on other threads are recorded instead of ending the run, so a crash
        // from the bad links becomes a failed assertion.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.set(e));
        // Neither of these two links names a row that exists, so nothing is deleted by them.
        follow("wfapp://kiosk/delete");
        follow("wfapp://kiosk/delete?waiver_id=abc");

        follow("wfapp://kiosk/delete?waiver_id=" + doc.getRowid());
        // The report reaches the backend asynchronously, so the test waits for the event before
        // checking the database.
        AppTesting.await(() -> backend.events.stream().anyMatch(event -> event.get("event_type").getAsString().equals("local_waiver_cleared")));

        assertTrue(DocDatabase.getInstance().getAllWaivers().isEmpty());
        assertTrue(backend.events.stream().anyMatch(event -> event.get("event_type").getAsString().equals("local_waiver_cleared")));
        // Still null, so none of the three delete links threw on a background thread.
        assertNull(uncaught.get());
    }

    @Test
    public void uploadLinksSendTheWaitingWaivers() throws Exception {
        // The backend may already hold waivers, so the count is taken before anything is uploaded.
        int before = backend.waivers.size();
        AppTesting.keepSignedWaiver("Ann", 3560400, 0);
        follow("wfapp://kiosk/manual_upload");
        // The manual upload link announces its start with a toast.
        assertEquals(app.getString(R.string.tip_upload_start), ShadowToast.getTextOfLatestToast());
        // Waiting until nothing is unsynced keeps the two uploads apart, so each link is seen to
        // send its own waiver.
        AppTesting.await(() -> DocDatabase.getInstance().getUnSyncedWaivers().isEmpty());

        AppTesting.keepSignedWaiver("Ben", 3560400, 0);
        follow("wfapp://upload_doc");
        AppTesting.await(() -> DocDatabase.getInstance().getUnSyncedWaivers().isEmpty());

        // Two waivers kept and two uploads run give exactly two more waivers on the backend.
        assertEquals(before + 2, backend.waivers.size());
    }

    @Test
    public void renewLinkOpensTheTemplateToSignAgain() throws Exception {
        // A screen is already open when the renew link arrives.
        screens.open(KioskSettingsActivity.class, null);

        follow("wfapp://renew_waiver?template_id=t-1&tracking_id=tr-1");

        // Other screens can be started before the renew screen, so awaitStarted skips past them.
        Intent renew = awaitStarted(RenewActivity.class);
        // The renew screen's title is the template's name as the backend has it.
        assertEquals("Kayak Rental Waiver", screens.open(RenewActivity.class, renew).getTitle().toString());
    }

    @Test
    public void signOutLinkUnlinksTheDeviceAndOpensTheLandingPage() throws Exception {
        follow("wfapp://account/signout");
        awaitStarted(GuideActivity.class);

        assertFalse(LoginManager.instance.isLoggedIn());
        // The backend keys devices by session token, so a missing key means the device was
        // unlinked on the server.
        assertFalse(backend.devices.containsKey(token));
    }

    @Test
    public void signOutLinkIsRefusedWhileAWaiverWaits() throws Exception {
        AppTesting.keepSignedWaiver("Ann", 3560400, 0);

        // A waiting waiver blocks sign-out; a dialog screen explains the refusal, and both the
        // session and the device stay in place.
        Intent refusal = follow("wfapp://account/signout");

        assertOpens(DialogActivity.class, refusal);
        assertTrue(LoginManager.instance.isLoggedIn());
        assertTrue(backend.devices.containsKey(token));
    }

    @Test
    public void supportLinkShowsTheSupportChatOverTheAppsScreen() {
        // The open screen is kept so the chat dialog's context can be compared with it.
        KioskSettingsActivity screen = screens.open(KioskSettingsActivity.class, null);

        follow("wfapp://more/support");

        Dialog chat = ShadowDialog.getLatestDialog();
        assertTrue(chat.isShowing());
        // The dialog's context wraps the open screen, so the chat is shown over that screen rather
        // than in a screen of its own.
        assertEquals(screen, ((ContextWrapper) chat.getContext()).getBaseContext());
        assertTrue(((TextView) chat.findViewById(R.id.tv_wechat_account)).getText().toString().contains("示例客服"));
    }
}
