/*
 * Tests the screen listing the plan's usage and the awards that give more sheets, on a local
 * backend started fresh for each test. awardsShownTo signs in as a given user, builds the screen
 * and waits until the awards have loaded, and the tests then read row titles or click rows. A
 * row's click is checked through the intent the screen starts: a view intent for a review award, a
 * chooser wrapping a send intent for Refer friends. One test reaches the screen from the More tab
 * of the console instead of building it directly.
 */
package com.obmenia.waiverforever.recentlysigned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.bean.listreviewawads.ReviewAwardItem;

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
 * From the More tab, the plan's usage and the ways to get sheets, an award's row opening its link
 * (8.14, 8.16). Job 8.15: the account's main admin finds Refer friends among the ways to get sheets and shares
 * the account's referral link; a user added to the account is not offered it.
 */
@RunWith(RobolectricTestRunner.class)
public class GetMoreSheetsActivityTest {
    private BackendServer backend;
    /**
     * Set by each test, either in awardsShownTo or from the console's started intent, so title
     * lookups and started intents are read from the right screen.
     */
    private GetMoreSheetsActivity activity;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The titles of the award rows once the review awards have arrived. */
    private ListView awardsShownTo(String username, String password) throws Exception {
        // Signing in comes before the screen is built, so the awards it loads belong to this user.
        AppTesting.signIn(backend, username, password);
        activity = Robolectric.buildActivity(GetMoreSheetsActivity.class).setup().get();
        ListView awards = activity.findViewById(R.id.award_list_view);
        // More than one row means the awards from the backend have arrived, not only what shows
        // before them.
        AppTesting.await(() -> awards.getAdapter().getCount() > 1);
        return awards;
    }

    private static String title(ListView awards, int position) {
        // Rows are ReviewAwardItem objects; the title is read from the adapter's item, not its
        // view.
        return ((ReviewAwardItem) awards.getAdapter().getItem(position)).title;
    }

    @Test
    public void mainAdminSharesTheReferralLink() throws Exception {
        ListView awards = awardsShownTo("owner@harbor-kayaks.test", "paddle-2024");
        // Refer friends is expected as the last row.
        int last = awards.getAdapter().getCount() - 1;
        assertEquals(activity.getString(R.string.refer_friends), title(awards, last));

        // performItemClick needs a view, so the adapter builds the row's view to pass along.
        awards.performItemClick(awards.getAdapter().getView(last, null, awards), last, last);
        AppTesting.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The started intent is a chooser; the send intent it offers is in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The link carries the account's referral code as its query parameter.
        assertEquals("https://www.signup-portal.example?referral=ref-acc-1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreTabShowsTheUsageAndAwardsWhoseRowOpensItsLink() throws Exception {
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        // "tabName" opens the console straight on the More tab.
        Intent more = new Intent(RuntimeEnvironment.getApplication(), AppConsoleActivity.class).putExtra("tabName", "MoreFragment");
        ActivityController<AppConsoleActivity> console = Robolectric.buildActivity(AppConsoleActivity.class, more).setup();
        // Starts the get-more-sheets screen, which Robolectric records but does not launch.
        console.get().findViewById(R.id.ll_get_free).performClick();
        // Built from the intent the console started.
        activity = Robolectric.buildActivity(GetMoreSheetsActivity.class, shadowOf(console.get()).getNextStartedActivity()).setup().get();
        // The console is ended at once; the test goes on with the screen it started.
        console.pause().stop().destroy();
        ListView awards = activity.findViewById(R.id.award_list_view);
        // The store review, the open survey, Refer friends; the plan is the upcoming one.
        AppTesting.await(() -> awards.getAdapter().getCount() == 3);

        // The usage line is the f_usage_info format filled with the plan name "Pro" and 42.
        assertEquals(activity.getString(R.string.f_usage_info, "Pro", 42), ((TextView) activity.findViewById(R.id.usage_info)).getText().toString());
        assertEquals("Rate the app", title(awards, 0));

        // Row 0 is the store review, whose click opens its link.
        awards.performItemClick(awards.getAdapter().getView(0, null, awards), 0, 0);
        // Read without waiting: the click starts the view intent at once.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://store.example/rate", browser.getDataString());
    }

    @Test
    public void userAddedToTheAccountIsNotOfferedIt() throws Exception {
        ListView awards = awardsShownTo("desk@harbor-kayaks.test", "front-desk-7");
        // Every row is checked, so Refer friends is missing wherever it might have been placed.
        for (int i = 0; i < awards.getAdapter().getCount(); i++) {
            assertFalse(activity.getString(R.string.refer_friends).equals(title(awards, i)));
        }
    }
}
