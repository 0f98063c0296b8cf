/*
 * Tests the Kiosk tab's History screen, which lists the waivers kept on the device that are marked
 * as uploaded. Each test keeps waivers in an emptied local database, marking some synced through
 * uploaded() and leaving others waiting, then opens History from the console's Kiosk tab and waits
 * for the expected row count. Tapping rows and confirming dialogs is then checked against both the
 * list and the local database, and opening a row goes on to the waiver carousel. Screens closes
 * every opened activity after each test, before the backend stops.
 */
package com.obmenia.waiverforever.recentlysigned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppTesting.tap;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.template.ViewIds;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.utils.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ui.DateUtils;
import backend.BackendServer;
import database.DocDatabase;
import testing.AppTesting;
import testing.Screens;

/**
 * The Kiosk tab's History: the waivers this device signed and fully uploaded, not those waiting
 * (7.25), a row opening its waiver in the carousel (8.1), one removed from the device by its row
 * menu (7.26), all of them by the delete icon (7.27).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalUploadedWaiversActivityTest {
    private BackendServer backend;
    private final Screens screens = new Screens();
    private LocalUploadedWaiversActivity history;

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        // The tests rely on a kept waiver staying unsynced unless uploaded() marks it, so auto
        // upload is off in every test.
        SharedPrefUtils.setBoolean(RuntimeEnvironment.getApplication(), "auto_upload", false);
        // The local database outlives a test, so it is emptied or earlier waivers would add rows.
        DocDatabase.getInstance().clearAll();
    }

    @After
    public void closeScreens() {
        screens.close();
        backend.stop();
    }

    private static ResultDoc uploaded(String firstName) throws Exception {
        // Kept through AppTesting as a signed waiver; on its own it stays waiting and does not
        // appear in History.
        ResultDoc doc = AppTesting.keepSignedWaiver(firstName, 3560400, 0);
        // Signed on the template's 7.0 content, which the carousel shows.
        doc.setContentJSON(doc.getContentJSON().replaceFirst("\\{", "{\"version\":\"7.0\","));
        // Marked synced and saved, so History counts it as fully uploaded.
        doc.setSynced(true);
        doc.save();
        return doc;
    }

    /** Kiosk tab → History, once it lists rows. */
    private void openHistory(int rows) throws InterruptedException {
        // "tabName" opens the console straight on the Kiosk tab.
        Intent kiosk = new Intent(RuntimeEnvironment.getApplication(), AppConsoleActivity.class).putExtra("tabName", "NativeKioskFragment");
        AppConsoleActivity console = screens.open(AppConsoleActivity.class, kiosk);
        console.findViewById(R.id.tv_history).performClick();
        // The intent the History link started; Robolectric does not launch it, so Screens builds
        // it.
        history = screens.open(LocalUploadedWaiversActivity.class, shadowOf(console).getNextStartedActivity());
        // History loads its rows asynchronously, so the count is awaited before any row is read.
        AppTesting.await(() -> list().getAdapter().getItemCount() == rows);
    }

    private RecyclerView list() {
        return history.findViewById(R.id.recycler_view);
    }

    private View row(int position) {
        // AppTesting.row reaches the row's view by position within the list.
        return AppTesting.row(list(), position);
    }

    @Test
    public void historyListsTheUploadedWaiverWhichOpensInTheCarousel() throws Exception {
        ResultDoc ann = uploaded("Ann");
        // Cy stays waiting, so History is expected to list only Ann.
        AppTesting.keepSignedWaiver("Cy", 3560400, 0);
        openHistory(1);
        assertEquals("Kayak Rental Waiver", ((TextView) row(0).findViewById(R.id.tv_title)).getText().toString());

        // Tapping the row's content starts the carousel with that waiver.
        tap(row(0).findViewById(R.id.ll_content));
        WaiversDetailActivity detail = screens.open(WaiversDetailActivity.class, shadowOf(history).getNextStartedActivity());
        // Its page shown, titled with its signing time.
        String signed = DateUtils.formatMonthDayTime(ann.getTimestamp() * 1000);
        // The page view appears once the carousel has built its page.
        AppTesting.await(() -> detail.findViewById(R.id.nameText) != null);

        assertEquals(signed, String.valueOf(detail.getTitle()));
        // One page: the carousel holds only the waiver that was opened.
        assertEquals(1, ((ViewPager2) detail.findViewById(R.id.view_pager)).getAdapter().getItemCount());
    }

    @Test
    public void rowMenuRemovesThatWaiverFromTheDevice() throws Exception {
        uploaded("Ann");
        uploaded("Ben");
        openHistory(2);

        // The row's menu asks for confirmation before removing the waiver.
        tap(row(0).findViewById(R.id.tv_menu_0));
        tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.positiveButton));

        assertEquals(1, list().getAdapter().getItemCount());
        // The removal reaches the local database too, leaving one of the two waivers.
        assertEquals(1, DocDatabase.getInstance().getAllWaivers().size());
    }

    @Test
    public void deleteIconRemovesTheUploadedWaiversButNotOneWaiting() throws Exception {
        uploaded("Ann");
        uploaded("Ben");
        // Cy stays waiting, so two rows are listed for three kept waivers.
        ResultDoc waiting = AppTesting.keepSignedWaiver("Cy", 3560400, 0);
        openHistory(2);

        // The delete icon asks for confirmation before removing every uploaded waiver.
        tap(history.findViewById(R.id.ll_right));
        tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.positiveButton));
        // The list empties once the removal has run.
        AppTesting.await(() -> list().getAdapter().getItemCount() == 0);

        // With no rows, the empty tip is shown.
        assertTrue(history.findViewById(R.id.tv_empty_tip).isShown());
        assertEquals(1, DocDatabase.getInstance().getAllWaivers().size());
        // Only the waiting waiver is left in the database, matched by its row id.
        assertEquals(waiting.getRowid(), DocDatabase.getInstance().getAllWaivers().get(0).getRowId());
    }
}
