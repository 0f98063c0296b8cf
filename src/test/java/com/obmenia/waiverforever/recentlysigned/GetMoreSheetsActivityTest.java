package com.obmenia.waiverforever.recentlysigned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.bean.listreviewawads.ReviewAwardItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import testing.AppTesting;

/**
 * Job 8.15: the account's main admin finds Refer friends among the ways to get sheets and shares
 * the account's referral link; a user added to the account is not offered it.
 */
@RunWith(RobolectricTestRunner.class)
public class GetMoreSheetsActivityTest {
    private BackendServer backend;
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
        AppTesting.signIn(backend, username, password);
        activity = Robolectric.buildActivity(GetMoreSheetsActivity.class).setup().get();
        ListView awards = activity.findViewById(R.id.award_list_view);
        AppTesting.await(() -> awards.getAdapter().getCount() > 1);
        return awards;
    }

    private static String title(ListView awards, int position) {
        return ((ReviewAwardItem) awards.getAdapter().getItem(position)).title;
    }

    @Test
    public void mainAdminSharesTheReferralLink() throws Exception {
        ListView awards = awardsShownTo("owner@harbor-kayaks.test", "paddle-2024");
        int last = awards.getAdapter().getCount() - 1;
        assertEquals(activity.getString(R.string.refer_friends), title(awards, last));

        awards.performItemClick(awards.getAdapter().getView(last, null, awards), last, last);
        AppTesting.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.signup-portal.example?referral=ref-acc-1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void userAddedToTheAccountIsNotOfferedIt() throws Exception {
        ListView awards = awardsShownTo("desk@harbor-kayaks.test", "front-desk-7");
        for (int i = 0; i < awards.getAdapter().getCount(); i++) {
            assertFalse(activity.getString(R.string.refer_friends).equals(title(awards, i)));
        }
    }
}
