/*
 * Drives a template's request list, reached from the template detail fragment hosted in a bare
 * FragmentActivity, through search, filters, creating a request and each row's swipe menu.
 * open(rows) performs that navigation and waits until the expected number of groups is loaded; the
 * other helpers read rows, titles and the filter bar's popups from the list. Outcomes are checked
 * both on screen and in the backend's stored groups, which group() finds by name. Each test signs
 * in to a fresh backend, and the screens it opens are closed before the backend stops.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppTesting.tap;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obmenia.rn.tab.templates.TemplateDetailFragment;
import com.obmenia.template.ViewIds;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.waivermanager.model.Template;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import base.BaseListAdapter;
import testing.AppTesting;
import testing.Screens;

/**
 * The request list of the Youth Camp Consent template (Summer camp week 1 collecting, Staff
 * outing paused): the groups newest first and the first row's menu opened once (9.1, 9.11), a
 * name search (9.2), the status filter (9.3), a new request created, listed and found by today's
 * date (9.5, 9.10, 9.4), a group paused then resumed from its row (9.7, 9.8), one no one answered
 * deleted (9.9).
 */
@RunWith(RobolectricTestRunner.class)
public class WaiverRequestListActivityTest {
    private BackendServer backend;
    private final Screens screens = new Screens();
    private WaiverRequestListActivity requests;

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
    }

    @After
    public void closeScreens() {
        screens.close();
        backend.stop();
    }

    /** Templates → Youth Camp Consent → Request list. */
    private void open(int rows) throws InterruptedException {
        // The fragment is given its template directly, as the templates tab would pass it.
        TemplateDetailFragment detail = new TemplateDetailFragment();
        detail.setTemplate(new Template("t-2", "dk-minor", "Youth Camp Consent"));
        FragmentActivity host = screens.open(FragmentActivity.class, null);
        // commitNow attaches the fragment at once, so its views can be searched on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        // The request list entry sits in the operations bar, so the bar must be shown before it is
        // tapped.
        AppTesting.await(() -> host.findViewById(R.id.ll_operations).isShown());
        tap(host.findViewById(R.id.rl_request_list));
        // The tap only records the start intent, so the list screen is built from it and kept for
        // the helpers.
        requests = screens.open(WaiverRequestListActivity.class, shadowOf(host).getNextStartedActivity());
        // The count passed in lets each test wait for the number of groups it expects before
        // reading rows.
        AppTesting.await(() -> rows() == rows);
    }

    private RecyclerView list() {
        return requests.findViewById(R.id.recycler_view);
    }

    private int rows() {
        // Counts the adapter's data items rather than the recycler view's child views.
        return ((BaseListAdapter<?>) list().getAdapter()).getDataCount();
    }

    private View row(int position) {
        return AppTesting.row(list(), position);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Titles are collected in row order, so list equality also checks the ordering.
        for (int i = 0; i < rows(); i++) names.add(((TextView) row(i).findViewById(R.id.tv_title)).getText().toString());
        return names;
    }

    /** The filter bar's popup for the entry tapped. */
    private View popup(int entry) {
        tap(requests.findViewById(entry));
        // The filter bar shows a popup window rather than a dialog, so it is found as the
        // application's latest popup, and its content view is returned for tapping options.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static JsonObject group(BackendServer backend, String name) {
        for (JsonElement group : AppTesting.requestGroups(backend)) {
            // Matches the exact name; the loop ends with null when no stored group has it, which
            // the delete test relies on.
            if (name.equals(group.getAsJsonObject().get("name").getAsString())) return group.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void groupsComeNewestFirstWithTheFirstRowsMenuOpened() throws Exception {
        open(2);

        // The later-created group comes first, so the newest-first order holds.
        assertEquals(List.of("Summer camp week 1", "Staff outing"), names());
        assertEquals(requests.getString(R.string.waiver_request_status_paused), ((TextView) row(1).findViewById(R.id.tv_status)).getText().toString());
        // Advancing the main looper's clock by a second runs the delayed opening of the first
        // row's menu; a positive scroll offset then means its swipe menu is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(row(0).findViewById(R.id.swipeMenuLayout).getScrollX() > 0);
    }

    @Test
    public void nameSearchNarrowsTheGroupsAndCancelRestoresThem() throws Exception {
        open(2);
        EditText search = requests.findViewById(R.id.et_search_keyword);
        search.setText("staff");
        // The query runs on the keyboard's search action, not on the text change, so the action is
        // sent by hand.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTesting.await(() -> rows() == 1);

        assertEquals(List.of("Staff outing"), names());

        tap(requests.findViewById(R.id.tv_cancel));
        AppTesting.await(() -> rows() == 2);
        // Cancel restores both the full list and an empty search field.
        assertEquals("", search.getText().toString());
    }

    @Test
    public void statusFilterShowsThePausedGroups() throws Exception {
        open(2);
        View statuses = popup(R.id.fl_status);
        // The second status option keeps only the paused group.
        tap(statuses.findViewById(R.id.rb_2));
        tap(statuses.findViewById(R.id.btn_confirm));
        AppTesting.await(() -> rows() == 1);

        assertEquals(List.of("Staff outing"), names());
    }

    @Test
    public void newRequestIsCreatedListedAndFoundByTodaysDate() throws Exception {
        open(2);
        tap(requests.findViewById(R.id.ll_new_request));
        CreateWaiverRequestGroupActivity create = screens.open(CreateWaiverRequestGroupActivity.class, shadowOf(requests).getNextStartedActivity());
        TextView replyTo = create.findViewById(R.id.tv_reply_email);
        AppTesting.await(() -> replyTo.length() > 0);
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Summer camp week 2");
        ((EditText) create.findViewById(R.id.et_group_size)).setText("10");
        ((EditText) create.findViewById(R.id.et_emails)).setText("Dee Fox <dee@parents.test>");
        tap(create.findViewById(R.id.btn_confirm));
        // Both must happen: the list refreshes to three groups and the create screen starts its
        // success screen.
        AppTesting.await(() -> rows() == 3 && shadowOf(create).peekNextStartedActivity() != null);

        JsonObject created = group(backend, "Summer camp week 2");
        assertEquals(10, created.get("group_size").getAsInt());
        // The recipient text holds a name followed by an address in angle brackets; only the
        // address ends up as the tracking's email.
        assertEquals("dee@parents.test", created.getAsJsonArray("trackings").get(0).getAsJsonObject().get("email").getAsString());
        assertEquals(SendWaiverRequestSuccessActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());

        View dates = popup(R.id.fl_dates);
        // The first date option keeps groups created today, and only the new group was created
        // during this run.
        tap(dates.findViewById(R.id.rb_1));
        tap(dates.findViewById(R.id.btn_confirm));
        AppTesting.await(() -> rows() == 1);
        assertEquals(List.of("Summer camp week 2"), names());
    }

    @Test
    public void groupPausedFromItsRowIsResumedThere() throws Exception {
        open(2);
        // On a collecting group the first menu entry pauses it.
        tap(row(0).findViewById(R.id.ll_menu_0));
        TextView status = row(0).findViewById(R.id.tv_status);
        AppTesting.await(() -> requests.getString(R.string.waiver_request_status_paused).contentEquals(status.getText()));

        // The backend stores the paused state as accepted and the collecting state as open, while
        // the row shows the app's own status strings.
        assertEquals("accepted", group(backend, "Summer camp week 1").get("status").getAsString());
        // After pausing, the same menu entry offers resume, so the next tap reverses the change.
        assertEquals(requests.getString(R.string.waiver_request_status_resume), ((TextView) row(0).findViewById(R.id.tv_menu_0)).getText().toString());

        tap(row(0).findViewById(R.id.ll_menu_0));
        AppTesting.await(() -> requests.getString(R.string.waiver_request_status_collecting).contentEquals(((TextView) row(0).findViewById(R.id.tv_status)).getText()));
        assertEquals("open", group(backend, "Summer camp week 1").get("status").getAsString());
    }

    @Test
    public void groupNoOneAnsweredIsDeletedFromItsRow() throws Exception {
        open(2);
        // Staff outing: Resume, Delete.
        tap(row(1).findViewById(R.id.ll_menu_1));
        // Deleting asks for confirmation, given through the dialog's positive button.
        tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.positiveButton));
        AppTesting.await(() -> rows() == 1);

        // group() returns null because the backend no longer stores the group.
        assertNull(group(backend, "Staff outing"));
        assertEquals(List.of("Summer camp week 1"), names());
    }
}
