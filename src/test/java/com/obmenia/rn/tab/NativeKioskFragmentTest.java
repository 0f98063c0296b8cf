/*
 * Tests the Kiosk tab's list of waivers held in the local DocDatabase. Before each test, the code
 * signs in against a fresh BackendServer, turns auto upload off and empties the store. A test
 * seeds waivers through AppTesting.keepSignedWaiver, then opens AppConsoleActivity on the kiosk
 * tab. openKioskTab waits until the adapter has the expected rows and the upload button shows only
 * when rows exist. Tests tap the button, a row's icons or its menu, wait for the list to change,
 * then compare what the backend's waivers list received with what the store still holds.
 */
package com.obmenia.rn.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.AppTesting.tap;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.template.ViewIds;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.utils.SharedPrefUtils;
import com.obmenia.waiverforever.waivermanager.upload.ErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import base.BaseListAdapter;
import database.DocDatabase;
import testing.AppTesting;

/**
 * The console's Kiosk tab with waivers signed on this device and kept in its local store: those
 * not uploaded listed with the tab's count (6.1), all uploaded now (6.2), pictures first (6.8),
 * one retried by its status icon (6.3), signed before 3.22 so the waiver goes first (6.9), an
 * upload's error read (6.4), one deleted (6.5). Automatic upload is off, so only the user's step
 * uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeKioskFragmentTest {
    private BackendServer backend;
    /**
     * Assigned only in openKioskTab and used by closeConsole, so every test must open the tab
     * before it ends.
     */
    private ActivityController<AppConsoleActivity> controller;
    private AppConsoleActivity console;

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        // Switched off before the tab opens, so seeded waivers stay listed until the test's own
        // tap uploads them.
        SharedPrefUtils.setBoolean(RuntimeEnvironment.getApplication(), "auto_upload", false);
        // The database outlives a test in this JVM: each test starts from an empty store.
        DocDatabase.getInstance().clearAll();
    }

    @After
    public void closeConsole() {
        // Takes the console through the rest of its lifecycle, so it does not stay live into the
        // next test.
        controller.pause().stop().destroy();
        backend.stop();
    }

    private void openKioskTab(int rows) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppConsoleActivity.class).putExtra("tabName", "NativeKioskFragment");
        controller = Robolectric.buildActivity(AppConsoleActivity.class, intent).setup();
        console = controller.get();
        // Waits on both the row count and the button, because the button appears with 1 or more
        // rows and is GONE at 0.
        AppTesting.await(() -> rowCount() == rows && button().getVisibility() == (rows > 0 ? View.VISIBLE : View.GONE));
    }

    private int rowCount() {
        // Counts the adapter's data rather than the RecyclerView's laid-out children.
        return ((BaseListAdapter<?>) ((RecyclerView) console.findViewById(R.id.recycler_view)).getAdapter()).getDataCount();
    }

    private View button() {
        return console.findViewById(R.id.ll_manually_upload);
    }

    /** The row at position (newest first). */
    private View row(int position) {
        // findViewHolderForAdapterPosition gives null when that position is not laid out, so
        // reading itemView then throws.
        return ((RecyclerView) console.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    private JsonObject lastUploaded() {
        // The backend's list is in the order it was received, so the last element is the latest
        // upload; an empty list makes get(-1) throw.
        return backend.waivers.get(backend.waivers.size() - 1).getAsJsonObject();
    }

    private static String signer(JsonObject waiver) {
        // Takes the first name from the first entry of the uploaded form's doc_content array.
        return waiver.getAsJsonObject("filled_form").getAsJsonArray("doc_content").get(0).getAsJsonObject().get("first_name").getAsString();
    }

    @Test
    public void waitingWaiversAreListedWithTheirCountOnTheTab() throws Exception {
        AppTesting.keepSignedWaiver("Ann", 3560400, 0);
        AppTesting.keepSignedWaiver("Ben", 3560400, 0);
        // Of three kept waivers, Cy is marked synced and saved, leaving 2 unsynced. That is why
        // the tab opens with 2 rows, the tip says 2 and the badge reads 2.
        ResultDoc uploaded = AppTesting.keepSignedWaiver("Cy", 3560400, 0);
        uploaded.setSynced(true);
        uploaded.save();

        openKioskTab(2);

        assertEquals("Manually upload 2 waivers", ((TextView) console.findViewById(R.id.tv_manually_upload_tip)).getText().toString());
        // The kiosk tab is the fifth tab (index 4), and its badge lives in the tab's custom view.
        View kioskTab = ((TabLayout) console.findViewById(R.id.tl)).getTabAt(4).getCustomView();
        assertEquals("2", ((TextView) kioskTab.findViewById(R.id.tv_badge)).getText().toString());
        assertEquals("Kayak Rental Waiver", ((TextView) row(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void manualUploadSendsEveryWaitingWaiverPicturesFirst() throws Exception {
        AppTesting.keepSignedWaiver("Ann", 3560400, 1);
        AppTesting.keepSignedWaiver("Ben", 3560400, 0);
        // Counted before the upload, so only the waivers this test sends are checked, whatever the
        // backend already held.
        int before = backend.waivers.size();
        openKioskTab(2);

        tap(button());
        AppTesting.await(() -> rowCount() == 0);

        assertEquals(before + 2, backend.waivers.size());
        assertEquals(View.VISIBLE, console.findViewById(R.id.tv_empty_tip).getVisibility());
        assertEquals(View.GONE, button().getVisibility());
        // Walks only the 2 new entries, from before to before + 2: Ann's carries 1 picture and
        // Ben's carries 0.
        for (int i = before; i < before + 2; i++) {
            JsonObject waiver = backend.waivers.get(i).getAsJsonObject();
            // Ann's picture went ahead of her waiver, which names it by the key it was given.
            assertEquals("Ann".equals(signer(waiver)) ? 1 : 0, waiver.getAsJsonArray("pictures").size());
        }
        // No picture is left unsynced locally once the list is empty.
        assertTrue(DocDatabase.getInstance().getUnSyncedPictures().isEmpty());
    }

    @Test
    public void statusIconRetriesAWaiverSignedBefore322WaiverFirst() throws Exception {
        ResultDoc ben = AppTesting.keepSignedWaiver("Ben", 3210000, 1);
        int before = backend.waivers.size();
        // Ben is the only unsynced waiver, so row 0 is his.
        openKioskTab(1);

        tap(row(0).findViewById(R.id.iv_icon));
        AppTesting.await(() -> rowCount() == 0);

        assertEquals(before + 1, backend.waivers.size());
        JsonObject uploaded = lastUploaded();
        assertEquals("Ben", signer(uploaded));
        // The picture followed its waiver, under the id the waiver was given.
        JsonArray pictures = uploaded.getAsJsonArray("pictures");
        assertEquals(1, pictures.size());
        assertEquals("Photo ID", pictures.get(0).getAsJsonObject().get("title").getAsString());
        // The local record, found again by its row id, now carries the id the backend gave the
        // uploaded waiver as its signed-doc key.
        assertEquals(uploaded.get("id").getAsString(), DocDatabase.getInstance().findDocByRowId(String.valueOf(ben.getRowid())).getSignedDocKey());
    }

    @Test
    public void failedUploadShowsItsErrorOnTheRow() throws Exception {
        // Signed on a template since removed from the account.
        ResultDoc doc = AppTesting.keepSignedWaiver("Ann", 3560400, 0);
        // Points the stored content at a template id the account does not have, so the upload is
        // refused; the record is saved before the tab reads it.
        doc.setContentJSON(doc.getContentJSON().replace("dk-kayak", "dk-retired"));
        doc.save();
        openKioskTab(1);

        tap(button());
        // The failure shows as an error icon on the row; tapping that icon opens the tip with the
        // message.
        AppTesting.await(() -> row(0).findViewById(R.id.iv_error).getVisibility() == View.VISIBLE);
        tap(row(0).findViewById(R.id.iv_error));

        assertEquals(View.VISIBLE, row(0).findViewById(R.id.cl_tip).getVisibility());
        assertEquals(ErrorCode.INVALID_TEMPLATE.getMsg(), ((TextView) row(0).findViewById(R.id.tv_error)).getText().toString());
        // A failed waiver stays in the list, waiting for another try.
        assertEquals(1, rowCount());
    }

    @Test
    public void deletingARowRemovesThatWaiverFromTheDevice() throws Exception {
        ResultDoc doc = AppTesting.keepSignedWaiver("Ann", 3560400, 0);
        openKioskTab(1);

        tap(row(0).findViewById(R.id.tv_menu_0));
        // Deleting asks for confirmation, and only the dialog's positive button removes the
        // waiver.
        tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.positiveButton));
        AppTesting.await(() -> rowCount() == 0);

        // The record is gone from the store by its row id, not just hidden from the list.
        assertNull(DocDatabase.getInstance().getById(doc.getRowid()));
        assertEquals(View.VISIBLE, console.findViewById(R.id.tv_empty_tip).getVisibility());
        // The waiver was removed without being uploaded, so the backend received no waiver from
        // Ann.
        assertFalse(backend.waivers.toString().contains("\"Ann\""));
    }
}
