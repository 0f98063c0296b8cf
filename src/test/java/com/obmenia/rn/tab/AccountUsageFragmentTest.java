/*
 * Checks the account Usage screen against a BackendServer started and signed into as the owner
 * before each test, and stopped after it. show() hosts the fragment alone in a bare
 * FragmentActivity and waits for the usage text before any view is read. One test reads the plan,
 * usage, bonus and quota fields and finds the bonus-purchase row visible. The other makes the
 * current user a subscribed one first, and the row is then gone.
 */
package com.obmenia.rn.tab;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obmenia.waiverforever.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import testing.AppTesting;
import user.CurrentUser;

/** Account → Usage: the plan's usage (3.8), and the bonus-sheet entry a subscription hides (12.7). */
@RunWith(RobolectricTestRunner.class)
public class AccountUsageFragmentTest {
    private BackendServer backend;

    @Before
    public void signIn() throws Exception {
        // A fresh server for each test, stopped in stopBackend, so no server outlives its test.
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private FragmentActivity show() throws InterruptedException {
        // setup() takes the host through its creation lifecycle, so its content container exists
        // when the fragment is added.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be looked up on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AccountUsageFragment()).commitNow();
        TextView usage = host.findViewById(R.id.tv_usage);
        // The field reads are reliable only once tv_usage has text, so every assertion runs after
        // this wait rather than straight after the commit.
        AppTesting.await(() -> usage.length() > 0);
        return host;
    }

    private static String text(FragmentActivity host, int id) {
        // Throws a ClassCastException if the id is not a TextView, and a NullPointerException if
        // the id is not in the host.
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUpcomingPlanWithUsageAndBonus() throws Exception {
        FragmentActivity host = show();

        assertEquals("Pro", text(host, R.id.tv_type));
        assertEquals("42", text(host, R.id.tv_usage));
        assertEquals("10", text(host, R.id.tv_bonus));
        assertEquals("500", text(host, R.id.tv_quota));
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_buy_bonus).getVisibility());
    }

    @Test
    public void subscriptionHidesBuyingBonusSheets() throws Exception {
        // Set before show(), so the fragment is created while the subscribed user is already
        // current.
        CurrentUser.setUser("{\"username\":\"owner@harbor-kayaks.test\",\"other\":{\"subscribed\":true}}");

        assertEquals(View.GONE, show().findViewById(R.id.ll_buy_bonus).getVisibility());
    }
}
