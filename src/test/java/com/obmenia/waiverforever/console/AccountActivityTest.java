/*
 * Runs the account screen against a local backend with a signed-in owner. Before each test the
 * server starts on a free port, the app is pointed at it, the owner signs in, the activity is
 * built through its full lifecycle and the main looper is drained so that the first load lands.
 * Tests read views by id with text() and click them with tap(), which idles the looper after each
 * click. Teardown destroys the activity before it stops the server.
 */
package com.obmenia.waiverforever.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmenia.rn.tab.AccountFragment;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import testing.AppTesting;

/**
 * More → Account of a signed-in user: the name and organisation (3.5), the company profile (3.6)
 * with its plan-and-billing page (3.7), the announcements (3.9) and an announcement's link
 * (3.10). Usage (3.8) is AccountUsageFragmentTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
    private BackendServer backend;
    private String token;
    private ActivityController<AccountActivity> controller;
    private AccountActivity account;

    @Before
    public void openAccount() throws Exception {
        // Port 0 lets the server take any free port; pointAt then aims the app's requests at
        // wherever it landed.
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        // The token is kept because the plan-and-billing link must carry it.
        token = AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        controller = Robolectric.buildActivity(AccountActivity.class).setup();
        account = controller.get();
        // Idling runs the work that setup posted, such as fragment commits and callbacks already
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeAccount() {
        controller.pause().stop().destroy();
        backend.stop();
    }

    private String text(int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        account.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheUserAndTheOrganisation() {
        assertEquals("owner@harbor-kayaks.test", text(R.id.tv_name));
        assertEquals("Harbor Kayaks", text(R.id.tv_organization_name));
    }

    @Test
    public void aRecreatedScreenShowsOneAccountPage() {
        // recreate() builds a new activity instance, as on a configuration change, so the field
        // must be refreshed before any view lookup.
        controller.recreate();
        account = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // A count of exactly one shows that the recreated screen does not add a second account
        // page on top of the restored one.
        assertEquals(1, account.getSupportFragmentManager().getFragments().stream().filter(AccountFragment.class::isInstance).count());
        assertEquals("owner@harbor-kayaks.test", text(R.id.tv_name));
    }

    @Test
    public void avatarOpensTheCompanyProfileAndItsPlanAndBillingPage() throws Exception {
        tap(R.id.iv_icon);
        // The profile arrives from the backend later than one idle, so the test polls until the
        // contact field has text.
        AppTesting.await(() -> ((TextView) account.findViewById(R.id.tv_contact)).length() > 0);

        assertEquals("Robin Shore", text(R.id.tv_contact));
        assertEquals("Harbor Kayaks", text(R.id.tv_business_name));
        assertEquals("+1 555 0100", text(R.id.tv_phone));

        tap(R.id.tv_cancel_account);
        Intent web = shadowOf(account).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // endsWith is used because the start of the URL is the local server's address, which
        // changes with the port; the message argument prints the whole URL on failure.
        assertTrue(url, url.endsWith("/auth/signin?access_token=" + token + "&from=plan_and_billing"));
    }

    @Test
    public void notificationsListTheAnnouncementsAndOpenTheirLinks() throws Exception {
        tap(R.id.rl_notifications);
        RecyclerView list = account.findViewById(R.id.recycler_view);
        // At least two rows must be laid out before a view holder exists for position 0.
        AppTesting.await(() -> list.getChildCount() >= 2);

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("New: kiosk passcode on exit", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        first.performClick();

        // The link is started from the application context rather than from the activity, so the
        // intent is read from the application's shadow.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.example/release-3-56", opened.getDataString());
    }
}
