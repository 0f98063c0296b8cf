/*
 * Opens a carousel of two waivers, a pending one first and an accepted one second, and follows the
 * pages. The title shows the current page's signing time. The previous arrow is disabled on the
 * first page. The check-in button appears only on the accepted waiver. One check-in is recorded on
 * the backend, and a second is refused at the template's limit of one. shows() searches a dialog's
 * view tree for a given text, because the refusal dialog's text views have no known ids.
 */
package com.obmenia.waiverforever.recentlysigned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;
import com.obmenia.waiverforever.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import app.ui.DateUtils;
import backend.BackendServer;
import testing.AppTesting;

/**
 * Jobs 8.1, 8.2, 8.5: two waivers in the detail carousel, the arrows, title and Check-in button
 * following the page shown, and a check-in, then its refusal at the template's limit (one).
 */
@RunWith(RobolectricTestRunner.class)
public class WaiversDetailActivityTest {
    private BackendServer backend;

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Walks the tree depth first and returns true at the first TextView whose text equals the
     * given text. contentEquals compares a styled CharSequence by its characters only.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void carouselFollowsThePagesAndChecksInUpToTheLimit() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Adam Bell's pending waiver, then Zoe Hart's accepted one (Kayak Rental: one check-in).
        WaiversDetailActivity.Companion.launchForDoc(host, "w-2", new ArrayList<>(Arrays.asList("w-2", "w-1")), null);
        Activity detail = Robolectric.buildActivity(WaiversDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View previous = detail.findViewById(R.id.iv_pre);
        View checkIn = detail.findViewById(R.id.btn_check_in);
        // The title is the page's signing time.
        String adamSigned = DateUtils.formatMonthDayTime(1704600000 * 1000L);
        AppTesting.await(() -> adamSigned.equals(String.valueOf(detail.getTitle())));

        assertEquals(adamSigned, String.valueOf(detail.getTitle()));
        assertEquals(2, ((ViewPager2) detail.findViewById(R.id.view_pager)).getAdapter().getItemCount());
        // The carousel opens on its first page, so there is nowhere to go back to.
        assertFalse(previous.isEnabled());
        // Check-in is hidden for the pending waiver on the first page.
        assertEquals(View.GONE, checkIn.getVisibility());

        detail.findViewById(R.id.iv_next).performClick();
        // Moving to the accepted waiver brings the button in, and the title switches to that
        // waiver's time.
        AppTesting.await(() -> checkIn.getVisibility() == View.VISIBLE);
        assertTrue(previous.isEnabled());
        assertEquals(DateUtils.formatMonthDayTime(1704500000 * 1000L), detail.getTitle().toString());

        checkIn.performClick();
        View checkedIn = detail.findViewById(R.id.btn_checked_in);
        AppTesting.await(() -> checkedIn.getVisibility() == View.VISIBLE);
        JsonObject zoe = backend.waivers.get(0).getAsJsonObject();
        // The check-in reached the backend's record, which now holds exactly one timestamp.
        assertEquals(1, zoe.getAsJsonArray("checked_in_timestamps").size());

        checkedIn.performClick();
        // The refusal is found by its text, because the dialog has no known view to wait on.
        AppTesting.await(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.check_in_not_allowed)));
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(shows(refusal.getWindow().getDecorView(), detail.getString(R.string.check_in_limit, "1")));
        // The refused tap added nothing, so the record still holds one check-in.
        assertEquals(1, zoe.getAsJsonArray("checked_in_timestamps").size());
    }
}
