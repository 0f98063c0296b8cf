/*
 * Tests the detail screen's actions menu: which entries each account sees, the check-in history
 * dialog, setting an expiry in the past and clearing it from the expired tip, restoring an
 * archived waiver, renewing a waiver, and the swipe guide that shows only on the first carousel.
 * open() builds the screen and fills the controller and detail fields, which menu(), options(),
 * choose() and closeDetail() all rely on, so each test must call it first. Tests seed or read
 * waiver records through backend.waivers directly, and those records change in place as the app
 * acts.
 */
package com.obmenia.waiverforever.recentlysigned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppTesting.tap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obmenia.template.ViewIds;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.home.RenewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;
import testing.AppTesting;

/**
 * The waiver detail's ⋮ menu (8.4): its actions by the user's rights, the check-in history
 * (8.6), an expiry set in the past, then cleared from the expired tip (7.19, 7.20), an archived
 * waiver restored (7.13), a renewal opening the template to sign again (7.21); and the swipe
 * guide of a first carousel (8.7).
 */
@RunWith(RobolectricTestRunner.class)
public class WaiverDetailMenuTest {
    private BackendServer backend;
    /**
     * Kept so closeDetail can tear the screen down. A test that reopens the screen destroys the
     * old controller first, and this field is then replaced.
     */
    private ActivityController<WaiversDetailActivity> controller;
    private WaiversDetailActivity detail;

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
    }

    @After
    public void closeDetail() {
        // The screen is destroyed before the backend stops, so no loads are left running against a
        // stopped server.
        controller.pause().stop().destroy();
        backend.stop();
    }

    /** The first waiver given (w-1 Zoe Hart's accepted one, w-4 an archived one) in the carousel with the others. */
    private void open(String... ids) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is copied into a mutable ArrayList, which launchForDoc takes as the carousel's
        // waivers. Its first id is the page shown.
        WaiversDetailActivity.Companion.launchForDoc(host, ids[0], new ArrayList<>(Arrays.asList(ids)), null);
        controller = Robolectric.buildActivity(WaiversDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        detail = controller.get();
        AppTesting.await(() -> detail.findViewById(R.id.nameText) != null);
    }

    /** The ⋮ menu's choices. */
    private ListView menu() {
        tap(detail.findViewById(R.id.ll_right));
        // Searches the latest dialog's decor view for its ListView, because the menu's list has no
        // id to look it up by.
        return AppTesting.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }

    private List<String> options() {
        ListAdapter adapter = menu().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) titles.add(String.valueOf(adapter.getItem(i)));
        // Dismisses the menu so that the next menu() or choose() call opens, and reads, a fresh
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();
        return titles;
    }

    /**
     * title is a string resource id. Every row whose text matches is clicked, and none is clicked
     * if nothing matches. Idling the main looper then runs the work the click posted, so the
     * dialog or screen it opens exists when this returns.
     */
    private void choose(int title) {
        ListView menu = menu();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (detail.getString(title).equals(menu.getAdapter().getItem(i))) menu.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject zoe() {
        // The first backend record, which the app's changes update in place. Tests seed data on it
        // before open() and read results from it afterwards.
        return backend.waivers.get(0).getAsJsonObject();
    }

    @Test
    public void menuOffersEditingOnlyToThoseAllowedToEdit() throws Exception {
        open("w-1");
        List<String> owners = options();
        assertTrue(owners.containsAll(List.of(detail.getString(R.string.archive), detail.getString(R.string.set_expiration), detail.getString(R.string.renew))));
        controller.pause().stop().destroy();

        // Signing in again as the desk account before reopening makes the menu come from that
        // account's rights, which exclude archiving and setting an expiry.
        AppTesting.signIn(backend, "desk@harbor-kayaks.test", "front-desk-7");
        open("w-1");

        List<String> desks = options();
        assertFalse(desks.contains(detail.getString(R.string.archive)));
        assertFalse(desks.contains(detail.getString(R.string.set_expiration)));
        assertTrue(desks.containsAll(List.of(detail.getString(R.string.attachment_list), detail.getString(R.string.download))));
    }

    @Test
    public void checkInHistoryListsTheWaiversCheckIns() throws Exception {
        // The record gets its check-in before open(), so the loaded waiver carries one timestamp,
        // given in seconds as a string.
        zoe().add("checked_in_timestamps", new JsonArray());
        zoe().getAsJsonArray("checked_in_timestamps").add("1704510000");
        open("w-1");

        choose(R.string.check_in_history);
        AppTesting.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view) != null);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // The dialog's list is laid out by hand so that its rows become children that can be
        // counted.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);

        assertEquals(1, list.getChildCount());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void expirySetInThePastShowsTheExpiredTipWhichClearsIt() throws Exception {
        open("w-1");
        choose(R.string.set_expiration);
        // Kept because the date picker opens on top of it, and its own positive button is tapped
        // after the date is chosen.
        Dialog expiration = ShadowDialog.getLatestDialog();
        tap(expiration.findViewById(R.id.fl_date));
        Dialog date = ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar months are zero-based like DatePicker's, so they are passed through unchanged.
        AppTesting.find(date.getWindow().getDecorView(), DatePicker.class).updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        tap(date.findViewById(ViewIds.positiveButton));
        tap(expiration.findViewById(ViewIds.positiveButton));
        View tip = detail.findViewById(R.id.ll_waiver_expired_tip);
        AppTesting.await(tip::isShown);

        long expiry = zoe().get("expired_timestamp").getAsLong();
        // The stored expiry is in seconds, so yesterday's milliseconds are divided by 1000. The
        // 60-second tolerance allows for a difference in the time of day.
        assertEquals(yesterday.getTimeInMillis() / 1000, expiry, 60);

        tap(tip);
        // The tip's dialog is answered with its negative button, which clears the expiry, as the
        // later check on 0 shows.
        tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.negativeButton));
        AppTesting.await(() -> !tip.isShown());

        assertEquals(0, zoe().get("expired_timestamp").getAsLong());
    }

    @Test
    public void archivedWaiverIsRestoredToItsStatesList() throws Exception {
        open("w-4");
        choose(R.string.restore);
        Dialog confirm = ShadowDialog.getLatestDialog();

        assertEquals("This waiver will be moved to the Accepted(original) list.", ((TextView) confirm.findViewById(ViewIds.message)).getText().toString());
        // Taken before the tap so the wait below can watch this record's archived flag change.
        JsonObject archived = backend.waivers.get(3).getAsJsonObject();
        tap(confirm.findViewById(ViewIds.positiveButton));
        AppTesting.await(() -> !archived.get("archived").getAsBoolean());
        assertFalse(archived.get("archived").getAsBoolean());
    }

    @Test
    public void renewalOpensTheTemplateToSignAgain() throws Exception {
        open("w-1");
        choose(R.string.renew);
        // peek leaves the intent queued, so getNextStartedActivity on the next line can still take
        // it.
        AppTesting.await(() -> shadowOf(detail).peekNextStartedActivity() != null);

        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(RenewActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void firstCarouselOfSeveralShowsTheSwipeGuideOnce() throws Exception {
        open("w-1", "w-2");
        // The guide shows as soon as a carousel of two waivers opens for the first time.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        tap(guide.findViewById(R.id.tv_confirm));
        assertFalse(guide.isShowing());
        controller.pause().stop().destroy();

        open("w-1", "w-2");

        // The second open shows no new dialog, so the latest dialog is still the dismissed guide.
        assertSame(guide, ShadowDialog.getLatestDialog());
    }
}
