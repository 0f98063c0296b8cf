/*
 * Drives the console activity opened on its waiver list tab against a local BackendServer,
 * checking the rows, the status tab counts, search, filters, sort, row actions and the detail
 * screen through taps, and reading the server's stored waiver JSON to see what the app changed.
 * Each test starts a server and signs in, then calls open, which builds the activity with the
 * tabName extra and waits for an expected row count; afterwards the activity is torn down and the
 * server stopped. Row views are reached through row, which measures and lays out the RecyclerView
 * before each lookup so a view holder exists for the position.
 */
package com.obmenia.rn.tab.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppTesting.tap;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obmenia.barcodereader.ScanDelegateActivity;
import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.template.ViewIds;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.recentlysigned.WaiversDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ui.DateUtils;
import app.waiver.core.TemplateManager;
import backend.BackendServer;
import base.BaseListAdapter;
import testing.AppTesting;

/**
 * The console's Waivers tab on the seeded account (five waivers under All, one expired, one
 * archived): the list and its paging (7.1), the status tabs and counts (7.2), keyword search
 * (7.3) or a scanned licence's name (7.4), date, template and source filters (7.5, 7.6, 7.7), the
 * sort (7.8), clearing the filters (7.9), the row menu's archive, restore, revoke and reinstate
 * (7.11, 7.13, 7.14, 7.12), a tag removed (7.17), a waiver opened from its row and archived there
 * (8.1, 7.23), and the first-time menu hint (7.24).
 */
@RunWith(RobolectricTestRunner.class)
public class WaiverListFragmentTest {
    private BackendServer backend;
    /**
     * Assigned in open; closeConsole drives it through pause, stop and destroy, which relies on
     * every test having called open.
     */
    private ActivityController<AppConsoleActivity> controller;
    private AppConsoleActivity console;

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
    }

    @After
    public void closeConsole() {
        controller.pause().stop().destroy();
        backend.stop();
    }

    /**
     * Opens the console straight on the waiver list tab by naming it in the tabName extra, then
     * waits until the adapter holds the given number of data rows, for example 5 for the seeded
     * account or 20 when extra waivers fill a first page.
     */
    private void open(int rows) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppConsoleActivity.class).putExtra("tabName", "WaiverListFragment");
        controller = Robolectric.buildActivity(AppConsoleActivity.class, intent).setup();
        console = controller.get();
        AppTesting.await(() -> rows() == rows);
    }

    private RecyclerView list() {
        return console.findViewById(R.id.recycler_view);
    }

    /**
     * Counts the adapter's data entries rather than laid-out child views, so rows not yet bound
     * still count; the cast assumes the list uses a BaseListAdapter.
     */
    private int rows() {
        return ((BaseListAdapter<?>) list().getAdapter()).getDataCount();
    }

    /** The rows' signer names, top down. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Each name is read through row, so every position must fit within the 1920-pixel layout
        // for its holder to exist.
        for (int i = 0; i < rows(); i++) names.add(((TextView) row(i).findViewById(R.id.tv_title)).getText().toString());
        return names;
    }

    private View row(int position) {
        // Exact 1080 by 1920 specs give the list real bounds under Robolectric;
        // findViewHolderForAdapterPosition returns null for any position without a bound holder,
        // so the layout must come first.
        list().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list().layout(0, 0, 1080, 1920);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** The status tab at index (All, Accepted, Pending, Revoked, Expired, Archived). */
    private View tab(int index) {
        // Children of ll_tabs follow the order listed above, so tab(2) is Pending, tab(4) Expired
        // and tab(5) Archived.
        return ((ViewGroup) console.findViewById(R.id.ll_tabs)).getChildAt(index);
    }

    private String count(int tab) {
        return ((TextView) tab(tab).findViewById(R.id.tv_tab_count)).getText().toString();
    }

    /** Taps the row's swipe-menu button showing the action's title, then confirms. */
    private void act(int position, int title) throws InterruptedException {
        for (int id : new int[]{R.id.tv_menu_0, R.id.tv_menu_1, R.id.tv_menu_2}) {
            TextView button = row(position).findViewById(id);
            // contentEquals is used because getText returns a CharSequence, which may be styled
            // text rather than a String.
            if (button.getVisibility() == View.VISIBLE && console.getString(title).contentEquals(button.getText())) {
                tap(button);
                // The latest dialog is the confirmation the menu tap opened; its positive button
                // id comes from ViewIds.
                tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.positiveButton));
                return;
            }
        }
        throw new AssertionError("no such action");
    }

    /** The filter bar's popup for the entry tapped. */
    private View popup(int entry) {
        // Taps the filter bar entry, then reads the most recent PopupWindow recorded by the
        // application's shadow, which is the one that entry opened.
        tap(console.findViewById(entry));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private JsonObject waiver(String id) {
        // Linear scan of the server's stored waivers by id, returning the stored JsonObject
        // itself, or null for an unknown id; tests read it after actions to see what the app sent.
        for (int i = 0; i < backend.waivers.size(); i++) {
            JsonObject waiver = backend.waivers.get(i).getAsJsonObject();
            if (id.equals(waiver.get("id").getAsString())) return waiver;
        }
        return null;
    }

    @Test
    public void rowsComeNewestFirstAndTheEndOfThePageLoadsTheNext() throws Exception {
        // Twenty copies of w-1, with ids w-old-0 to w-old-19 and datetimes counting down from
        // 1704000000, bring the account to 25 waivers; the first page shows 20, and the top row is
        // still a seeded waiver because it is newer than every copy.
        for (int i = 0; i < 20; i++) {
            // deepCopy keeps the seeded w-1 untouched when id and datetime are overwritten.
            JsonObject older = waiver("w-1").deepCopy();
            older.addProperty("id", "w-old-" + i);
            older.addProperty("datetime", 1704000000 - i);
            backend.waivers.add(older);
        }
        open(20);
        assertEquals("Adam Bell", ((TextView) row(0).findViewById(R.id.tv_title)).getText().toString());

        // Scrolling to position 20 and laying out row 19 brings the end of the first page into
        // view, which loads the next page; the list then grows from 20 to the full 25.
        list().scrollToPosition(20);
        row(19);
        AppTesting.await(() -> rows() == 25);

        assertEquals(25, rows());
    }

    @Test
    public void statusTabShowsItsWaiversUnderTheCounts() throws Exception {
        open(5);
        // Counts by tab index 0 to 5: five under All, three Accepted and one each for Pending,
        // Revoked, Expired and Archived; the archive test below shows the archived waiver is
        // outside All's five.
        assertEquals(List.of("5", "3", "1", "1", "1", "1"), List.of(count(0), count(1), count(2), count(3), count(4), count(5)));

        // Pending, index 2, holds a single waiver.
        tap(tab(2));
        AppTesting.await(() -> rows() == 1);

        assertEquals(List.of("Adam Bell"), names());
    }

    @Test
    public void keywordSearchNarrowsTheListAndCancelRestoresIt() throws Exception {
        open(5);
        EditText search = console.findViewById(R.id.et_search_keyword);
        search.setText("zoe");
        // The query is submitted through the editor's search action, as the keyboard would send
        // it; lower-case zoe still finds its signer, so matching ignores case.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTesting.await(() -> rows() == 1);

        assertEquals(List.of("Zoe Hart"), names());
        // The total line is total_f filled with 1, the size of the search result.
        assertEquals(console.getString(R.string.total_f, "1"), ((TextView) console.findViewById(R.id.tv_total_count)).getText().toString());

        tap(console.findViewById(R.id.tv_cancel));
        AppTesting.await(() -> rows() == 5);
        // Cancel empties the field as well as reloading all five rows.
        assertEquals("", search.getText().toString());
    }

    @Test
    public void scannedLicenceIsSearchedByItsName() throws Exception {
        open(5);
        tap(console.findViewById(R.id.iv_scan_qr_code));
        // The device's back camera, allowed.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The intent the console started is used to create the scan activity by hand, since
        // Robolectric records started activities without launching them; the camera info and
        // permission are set before this so the scanner can start.
        ScanDelegateActivity scan = Robolectric.buildActivity(ScanDelegateActivity.class, shadowOf(console).getNextStartedActivity()).setup().get();

        // The scanner's answer: a licence with a first and a family name.
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", "@\n\u001e\rANSI 636000080002DL00410278ZV03190008DLDAQT64235789\nDCSHART\nDACZOE\nDBB05171991\n\r")
                .putExtra("SCAN_RESULT_FORMAT", "PDF_417"));
        // The test expects the search keyword to be filled from the licence's name fields in upper
        // case, and the list narrowed to that one signer.
        AppTesting.await(() -> rows() == 1);

        assertEquals("ZOE HART", ((TextView) console.findViewById(R.id.et_search_keyword)).getText().toString());
        assertEquals(List.of("Zoe Hart"), names());
    }

    @Test
    public void todaysDateFilterShowsWhatWasSignedToday() throws Exception {
        // A copy of w-1 stamped with the current time in seconds makes one waiver dated today, so
        // the Today option, rb_1, should narrow six rows to one.
        JsonObject today = waiver("w-1").deepCopy();
        today.addProperty("id", "w-today");
        today.addProperty("datetime", System.currentTimeMillis() / 1000);
        backend.waivers.add(today);
        open(6);

        View dates = popup(R.id.fl_dates);
        tap(dates.findViewById(R.id.rb_1));
        tap(dates.findViewById(R.id.btn_confirm));
        AppTesting.await(() -> rows() == 1);

        assertEquals(List.of("Zoe Hart"), names());
        assertEquals(console.getString(R.string.date_today), ((TextView) console.findViewById(R.id.tv_dates)).getText().toString());
    }

    @Test
    public void yesterdaysDateFilterEndsBeforeMidnight() throws Exception {
        // This copy sits exactly at the start of today, in seconds; picking Yesterday, rb_2, must
        // leave it out, so an end bound reaching midnight would show a row here.
        JsonObject midnight = waiver("w-1").deepCopy();
        midnight.addProperty("id", "w-midnight");
        midnight.addProperty("datetime", DateUtils.getTodayStart() / 1000);
        backend.waivers.add(midnight);
        open(6);

        View dates = popup(R.id.fl_dates);
        tap(dates.findViewById(R.id.rb_2));
        tap(dates.findViewById(R.id.btn_confirm));

        // Nothing was signed yesterday: the empty result offers to clear the filters.
        AppTesting.await(console.findViewById(R.id.tv_clear_filters)::isShown);
        assertEquals(0, rows());
    }

    @Test
    public void templateFilterShowsThatTemplatesWaivers() throws Exception {
        // As sign-in does.
        TemplateManager.getInstance().fetchTemplates(null);
        // Waiting for the enabled templates before open means the template popup is built with
        // them present.
        AppTesting.await(() -> !TemplateManager.getInstance().getEnabledTemplates().isEmpty());
        open(5);
        View templates = popup(R.id.fl_templates);
        RecyclerView choices = templates.findViewById(R.id.rv);
        choices.measure(0, 0);
        choices.layout(0, 0, 1080, 1920);
        // Each popup row is itself a TextView; only the one titled with the chosen template is
        // tapped, and if no title matches none is, leaving the await below unmet.
        for (int i = 0; i < choices.getChildCount(); i++) {
            View choice = choices.getChildAt(i);
            if ("Youth Camp Consent".contentEquals(((TextView) choice).getText())) tap(choice);
        }
        tap(templates.findViewById(R.id.btn_confirm));
        AppTesting.await(() -> rows() == 1);

        assertEquals(List.of("Ana Lee"), names());
    }

    @Test
    public void sourceFilterShowsWaiversFromThatSource() throws Exception {
        open(5);
        View sources = popup(R.id.fl_source);
        // rb_2 is the source whose label is source_ios_app, as the filter bar's text confirms
        // afterwards.
        tap(sources.findViewById(R.id.rb_2));
        tap(sources.findViewById(R.id.btn_confirm));
        AppTesting.await(() -> rows() == 1);

        assertEquals(List.of("Nina Novak"), names());
        assertEquals(console.getString(R.string.source_ios_app), ((TextView) console.findViewById(R.id.tv_source)).getText().toString());
    }

    @Test
    public void clearFiltersOfAnEmptyResultBringsBackAllWaivers() throws Exception {
        open(5);
        View sources = popup(R.id.fl_source);
        // rb_5 is a source with no seeded waivers, so the list comes back empty and shows the
        // clear-filters link.
        tap(sources.findViewById(R.id.rb_5));
        tap(sources.findViewById(R.id.btn_confirm));
        View clear = console.findViewById(R.id.tv_clear_filters);
        AppTesting.await(clear::isShown);

        tap(clear);
        AppTesting.await(() -> rows() == 5);

        // Clearing resets the source label to its plain source title as well as bringing back the
        // rows.
        assertEquals(console.getString(R.string.source), ((TextView) console.findViewById(R.id.tv_source)).getText().toString());
    }

    @Test
    public void firstNameSortOrdersTheRowsByName() throws Exception {
        open(5);
        tap(console.findViewById(R.id.ll_sort));
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        options.measure(0, 0);
        options.layout(0, 0, 1000, 1000);
        // Child 1 is the first-name option, as in SortOptionsTest; it takes the descending
        // direction the sign date had, so names run from Z down to A.
        tap(options.getChildAt(1));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        AppTesting.await(() -> rows() == 5 && "Zoe Hart".equals(names().get(0)));

        // In the direction the sign date had.
        assertEquals(List.of("Zoe Hart", "Nina Novak", "Mia Cole", "Ana Lee", "Adam Bell"), names());
    }

    @Test
    public void archivedWaiverLeavesTheListAndIsRestoredFromTheArchivedTab() throws Exception {
        open(5);
        // The row is found by signer name because positions shift as rows leave; the server record
        // checked afterwards, w-1, is that signer's waiver.
        act(names().indexOf("Zoe Hart"), R.string.archive);
        AppTesting.await(() -> rows() == 4);

        assertTrue(waiver("w-1").get("archived").getAsBoolean());
        // Archiving moves one waiver from All, 5 to 4, into Archived, 1 to 2; restoring below
        // reverses both.
        assertEquals(List.of("4", "2"), List.of(count(0), count(5)));

        tap(tab(5));
        AppTesting.await(() -> rows() == 2);
        // In the Archived tab the same row menu offers restore, and the row leaves that tab, 2
        // rows to 1.
        act(names().indexOf("Zoe Hart"), R.string.restore);
        AppTesting.await(() -> rows() == 1);

        assertFalse(waiver("w-1").get("archived").getAsBoolean());
        assertEquals(List.of("5", "1"), List.of(count(0), count(5)));
    }

    @Test
    public void expiredWaiverArchivedLeavesOnlyTheExpiredCount() throws Exception {
        open(5);
        tap(tab(4));
        AppTesting.await(() -> rows() == 1);
        // The expired row is struck through and its text still drawn smoothly.
        int flags = ((TextView) row(0).findViewById(R.id.tv_time)).getPaintFlags();
        // Masking with both flags checks those two bits only, so other paint flags the row sets do
        // not affect the result.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG, flags & (Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
        act(0, R.string.archive);
        // Only Expired and Archived change here, 1 to 0 and 1 to 2, while All and Accepted keep 5
        // and 3.
        AppTesting.await(() -> rows() == 0);

        // All, Accepted, Expired, Archived.
        assertEquals(List.of("5", "3", "0", "2"), List.of(count(0), count(1), count(4), count(5)));
    }

    @Test
    public void revokedRequestStaysListedAndIsReinstated() throws Exception {
        open(5);
        // Row 0 holds the pending request w-2, whose menu offers revoke; after confirming, Revoked
        // rises from 1 to 2 and Pending drops to 0, yet the row stays listed and shows the revoked
        // status.
        act(0, R.string.revoke);
        AppTesting.await(() -> "2".equals(count(3)));
        TextView status = row(0).findViewById(R.id.tv_status);

        assertEquals("revoked", waiver("w-2").get("state").getAsString());
        assertEquals("0", count(2));
        assertEquals(console.getString(R.string.waiver_status_revoked), status.getText().toString());

        // Reinstating the same row sets w-2 back to pending, returning Pending and Revoked to 1
        // each.
        act(0, R.string.reinstate);
        AppTesting.await(() -> "1".equals(count(2)));

        assertEquals("pending", waiver("w-2").get("state").getAsString());
        assertEquals("1", count(3));
    }

    @Test
    public void waiverArchivedInItsDetailLeavesTheList() throws Exception {
        open(5);
        // Tapping the row content starts WaiversDetailActivity, which the test then creates by
        // hand from the recorded intent.
        tap(row(names().indexOf("Zoe Hart")).findViewById(R.id.rl_item_content));
        ActivityController<WaiversDetailActivity> detail = Robolectric.buildActivity(WaiversDetailActivity.class, shadowOf(console).getNextStartedActivity()).setup();
        // The page shown is Zoe's: the title is its signing time.
        String signed = DateUtils.formatMonthDayTime(1704500000 * 1000L);
        // 1704500000 is the signing time in seconds; multiplying by 1000L in long arithmetic keeps
        // the milliseconds from overflowing an int before formatting.
        AppTesting.await(() -> signed.equals(String.valueOf(detail.get().getTitle())));

        // ll_right opens a list menu in a dialog; its Archive item is clicked by text, then the
        // confirmation dialog that follows is accepted.
        tap(detail.get().findViewById(R.id.ll_right));
        ListView menu = AppTesting.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            if (console.getString(R.string.archive).equals(menu.getItemAtPosition(i))) menu.performItemClick(null, i, i);
        }
        tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.positiveButton));
        // Archiving from the detail updates the console's list, still alive behind it, from 5 rows
        // to 4, and Archived to 2.
        AppTesting.await(() -> rows() == 4);
        detail.pause().stop().destroy();

        assertFalse(names().contains("Zoe Hart"));
        assertEquals("2", count(5));
    }

    @Test
    public void tagRemovedInTheRowsTagsLeavesTheWaiver() throws Exception {
        open(5);
        View zoe = row(names().indexOf("Zoe Hart"));
        // The row shows the waiver's tag, vip; tapping the tag area opens the tag dialog, whose
        // delete icon removes it on the server, seen as w-1's tags array becoming empty.
        assertEquals("vip", ((TextView) zoe.findViewById(R.id.tv_tag)).getText().toString());
        tap(zoe.findViewById(R.id.fl_tag_mark_container));
        Dialog tags = ShadowDialog.getLatestDialog();

        tap(tags.findViewById(R.id.iv_delete));
        AppTesting.await(() -> waiver("w-1").getAsJsonArray("tags").size() == 0);
        // The row is looked up again after the dialog closes, and its tag text must now be GONE
        // since the waiver has no tags.
        tap(tags.findViewById(ViewIds.close));

        assertEquals(View.GONE, row(names().indexOf("Zoe Hart")).findViewById(R.id.tv_tag).getVisibility());
    }

    @Test
    public void firstRowsOfATabOpenTheFirstRowsMenu() throws Exception {
        open(5);
        // Laying out row 0 and advancing the main looper one second lets the hint posted for the
        // first row run; a positive scrollX shows its swipe menu slid open.
        row(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(row(0).findViewById(R.id.swipeMenuLayout).getScrollX() > 0);
    }
}
