/*
 * Exercises the detail screen of one request group, reached the way a user reaches it. The
 * template's request list is opened with the template passed as a JSON extra, its first row is
 * tapped, and the recorded start intent is opened as the detail screen. Setup waits for both
 * groups to be listed and for the short link to show, so every test begins on a loaded screen.
 * Edits and sends are checked on the screen and again in the backend's stored group, read back
 * through summerCamp(). Screens keeps the opened activities so they are closed before the backend
 * stops.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppTesting.row;
import static testing.AppTesting.tap;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.recentlysigned.WaiversDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import base.BaseListAdapter;
import testing.AppTesting;
import testing.Screens;

/**
 * Summer camp week 1 opened from the Youth Camp Consent request list: its status, contact, notes
 * and short link, copied and shared (9.6, 9.12, 9.13); its contact, notes and size edited (9.14,
 * 9.15, 9.16); its forms (9.17); its participants, a signed one's form and a request to an
 * unsigned one (9.18, 9.19, 8.1); more requests written to a verified reply-to address and sent
 * (9.20, 9.21, 9.22).
 */
@RunWith(RobolectricTestRunner.class)
public class WaiverRequestGroupDetailTest {
    private BackendServer backend;
    /**
     * Every activity opened through this is closed in closeScreens, so screens from one test do
     * not leak into the next.
     */
    private final Screens screens = new Screens();
    private WaiverRequestGroupDetailActivity detail;

    @Before
    public void openGroup() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        // The list screen reads its template from this JSON extra: id, docKey and title.
        Intent list = new Intent(RuntimeEnvironment.getApplication(), WaiverRequestListActivity.class)
                .putExtra("EXTRA_OBJ_TEMPLATE", "{\"id\":\"t-2\",\"docKey\":\"dk-minor\",\"title\":\"Youth Camp Consent\"}");
        WaiverRequestListActivity requests = screens.open(WaiverRequestListActivity.class, list);
        RecyclerView groups = requests.findViewById(R.id.recycler_view);
        // The list loads asynchronously; the adapter's data count is polled until both groups have
        // arrived, before any row is tapped.
        AppTesting.await(() -> ((BaseListAdapter<?>) groups.getAdapter()).getDataCount() == 2);
        tap(row(groups, 0).findViewById(R.id.cl_item_content));
        // Under Robolectric the tap only records the start intent, so the detail screen has to be
        // built from that intent here.
        detail = screens.open(WaiverRequestGroupDetailActivity.class, shadowOf(requests).getNextStartedActivity());
        // A non-empty link field marks the group as loaded before any test reads the screen.
        AppTesting.await(() -> text(R.id.tv_url).length() > 0);
    }

    @After
    public void closeScreens() {
        screens.close();
        backend.stop();
    }

    private String text(int id) {
        // Reads the text of a view on the detail screen; the cast requires the id to name a
        // TextView.
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private JsonObject summerCamp() {
        // Fetches the first stored group from the backend on every call, so polling waits see
        // updates as the server applies them.
        return AppTesting.requestGroups(backend).get(0).getAsJsonObject();
    }

    /** Types into the edit dialog the view opens, and confirms. */
    private static void edit(Activity screen, int view, String text) {
        tap(screen.findViewById(view));
        // The tap has just opened a dialog, and Robolectric's latest dialog is that one, so the
        // edit goes into the dialog the view opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
        tap(dialog.findViewById(R.id.btn_confirm));
    }

    @Test
    public void groupShowsItsDetailAndItsLinkIsCopiedAndShared() throws Exception {
        assertEquals(detail.getString(R.string.waiver_request_status_collecting), text(R.id.tv_status));
        assertEquals("Dana, 555 0101", text(R.id.tv_contact));
        assertEquals("Bring sun hats", text(R.id.tv_notes));

        tap(detail.findViewById(R.id.iv_copy));
        assertEquals(text(R.id.tv_url), detail.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        tap(detail.findViewById(R.id.iv_share));
        // Sharing starts a chooser; the real share intent travels inside the chooser's
        // EXTRA_INTENT, and its text must be the displayed link.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text(R.id.tv_url), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactNotesAndSizeEditsReachTheGroup() throws Exception {
        edit(detail, R.id.v_edit_contact, "Dana, 555 0199");
        // Each edit waits for the screen to show the new value before the next edit opens a
        // dialog, so the latest dialog is always the new one.
        AppTesting.await(() -> "Dana, 555 0199".equals(text(R.id.tv_contact)));
        edit(detail, R.id.v_edit_notes, "Bring sun hats and water");
        AppTesting.await(() -> "Bring sun hats and water".equals(text(R.id.tv_notes)));
        edit(detail, R.id.v_edit_size, "20");
        // The size is not read from the screen here, so the wait polls the backend until it stores
        // 20.
        AppTesting.await(() -> summerCamp().get("group_size").getAsInt() == 20);

        assertEquals("Dana, 555 0199", summerCamp().get("contact_info").getAsString());
        assertEquals("Bring sun hats and water", summerCamp().get("group_note").getAsString());
        assertEquals(20, summerCamp().get("group_size").getAsInt());
    }

    @Test
    public void viewFormsListsTheGroupsSignedWaivers() throws Exception {
        tap(detail.findViewById(R.id.ll_view_forms));
        RecyclerView forms = detail.findViewById(R.id.recycler_view);
        // The forms list appears under the shared recycler view id on this same screen, and it is
        // awaited until its single signed waiver is loaded.
        AppTesting.await(() -> ((BaseListAdapter<?>) forms.getAdapter()).getDataCount() == 1);

        assertEquals("Ana Lee", ((TextView) row(forms, 0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void participantsOpenTheSignedFormOrARequestToTheUnsigned() throws Exception {
        tap(detail.findViewById(R.id.ll_participants));
        RecyclerView participants = detail.findViewById(R.id.recycler_view);
        // Three participants are expected: one signed, one asked and one whose request expired, in
        // that row order.
        AppTesting.await(() -> ((BaseListAdapter<?>) participants.getAdapter()).getDataCount() == 3);
        // Ana signed, Ben was asked, Cy's request expired.
        assertFalse(row(participants, 2).findViewById(R.id.tv_option).isEnabled());

        tap(row(participants, 0).findViewById(R.id.tv_option));
        Intent form = shadowOf(detail).getNextStartedActivity();
        assertEquals(WaiversDetailActivity.class.getName(), form.getComponent().getClassName());
        // The signed form is handed over as a JSON string extra named data; its startDocId picks
        // which signed waiver the form screen opens.
        assertEquals("w-5", JsonParser.parseString(form.getStringExtra("data")).getAsJsonObject().get("startDocId").getAsString());

        tap(row(participants, 1).findViewById(R.id.tv_option));
        // An unsigned participant's option opens the send screen with that participant's address
        // already filled in.
        SendMoreWaiverRequestActivity request = screens.open(SendMoreWaiverRequestActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("ben@parents.test", ((TextView) request.findViewById(R.id.tv_emails)).getText().toString());
    }

    @Test
    public void moreRequestsAreSentToTheRecipientsWithAVerifiedReplyTo() throws Exception {
        tap(detail.findViewById(R.id.ll_send_more_request));
        SendMoreWaiverRequestActivity send = screens.open(SendMoreWaiverRequestActivity.class, shadowOf(detail).getNextStartedActivity());
        TextView replyTo = send.findViewById(R.id.tv_reply_email);
        // The reply-to address is loaded asynchronously, so the picker is opened only once the
        // field has a value.
        AppTesting.await(() -> replyTo.length() > 0);
        tap(send.findViewById(R.id.fl_reply_email));
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // The one verified address between the wheel's blank rows; the unverified desk address is not offered.
        assertEquals(5, choices.getAdapter().getItemCount());
        // The picker's right-hand button confirms the address it currently shows.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        assertEquals("owner@harbor-kayaks.test", replyTo.getText().toString());

        edit(send, R.id.tv_emails, "Dee Fox <dee@parents.test>");
        edit(send, R.id.tv_message, "See you on Monday");
        ((CheckBox) send.findViewById(R.id.cb_expired_time)).setChecked(true);
        // Ticking the expiry box opens a dialog, which must be confirmed before the request can be
        // sent.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        tap(send.findViewById(R.id.btn_confirm));
        // Sending is finished once the screen starts its next activity; peek leaves that intent in
        // place for the class check further down.
        AppTesting.await(() -> shadowOf(send).peekNextStartedActivity() != null);

        JsonArray trackings = summerCamp().getAsJsonArray("trackings");
        // New trackings are appended to the group, so the last entry is the request just sent.
        JsonObject dee = trackings.get(trackings.size() - 1).getAsJsonObject();
        assertEquals("dee@parents.test", dee.get("email").getAsString());
        assertEquals("Dee Fox", dee.get("human_name").getAsString());
        assertEquals(SendWaiverRequestSuccessActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        // A request waiting for its signer is not counted as signed.
        AppTesting.await(() -> "Signed 1 / 4".equals(text(R.id.tv_participants)));
        // The total of four counts the three earlier participants plus the new recipient, while
        // the signed count stays at one.
        assertEquals("Signed 1 / 4", text(R.id.tv_participants));
    }
}
