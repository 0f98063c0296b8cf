/*
 * Checks that a seeded waiver opens in the detail screen with its signed name and date, that a
 * waiver from a newer app shows an upgrade button whose dialog shows the backend's release text,
 * and that the attachments screen lists a picture and a note. Each test starts a fresh backend,
 * points the app at it and signs in before it builds the host activity. The host only launches
 * screens. started() then turns the host's last launch intent into a running activity. Lookups
 * wait with AppTesting.await because the screens load their data asynchronously.
 */
package com.obmenia.waiverforever.recentlysigned;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmenia.waiverforever.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import testing.AppTesting;

/**
 * Jobs 8.1, 8.2, 8.8, 8.3, 13.1: a seeded waiver opens in the detail carousel with its signed
 * fields, and its attachments list its picture and note; one signed by a newer app asks for the
 * update the backend offers.
 */
@RunWith(RobolectricTestRunner.class)
public class SeededWaiverDetailTest {
    private BackendServer backend;
    /**
     * Plain activity that only launches the screens under test, so that its shadow records the
     * intents they send.
     */
    private Activity host;

    @Before
    public void signIn() throws Exception {
        // The backend must run and the app must point at it before signing in, because the sign-in
        // and every later load go to that server.
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * getNextStartedActivity removes the intent it returns from the host's queue, so call this
     * once after each launch.
     */
    private <T extends Activity> T started(Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void seededWaiverShowsItsSignedFields() throws Exception {
        WaiversDetailActivity.Companion.launchForDoc(host, "w-1", null, null);
        Activity detail = started(WaiversDetailActivity.class);
        // The name view is looked up only after the waiver has loaded, so the test waits for it
        // rather than reading it straight after setup.
        AppTesting.await(() -> detail.findViewById(R.id.nameText) != null);

        // The whole displayed text is compared, including its double space, so any change to how
        // the name parts are joined fails this check.
        assertEquals("Zoe  Hart", ((TextView) detail.findViewById(R.id.nameText)).getText().toString());
        assertEquals("5/17/1991", ((TextView) detail.findViewById(R.id.dateText)).getText().toString());
    }

    @Test
    public void waiverOfANewerAppOffersTheUpdate() throws Exception {
        // The offered version is set before launch so the detail screen sees it when it loads this
        // waiver.
        backend.offerAppVersion("3.57.0");
        WaiversDetailActivity.Companion.launchForDoc(host, "w-7", null, null);
        Activity detail = started(WaiversDetailActivity.class);
        TextView action = detail.findViewById(R.id.btn_action);
        AppTesting.await(() -> action.isShown());
        assertEquals(detail.getString(R.string.app_upgrade_now), action.getText().toString());

        // The click opens a dialog asynchronously, so the test waits for the latest dialog before
        // reading its message.
        action.performClick();
        AppTesting.await(() -> ShadowDialog.getLatestDialog() != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals("Bug fixes", message.getText().toString());
    }

    @Test
    public void attachmentsListThePictureAndTheNote() throws Exception {
        AttachmentsActivity.startBySyncedKey(host, "w-1", true);
        Activity attachments = started(AttachmentsActivity.class);
        RecyclerView list = attachments.findViewById(R.id.recycler_view);
        // Waiting for both rows before layout means the two getChildAt calls below have views to
        // return.
        AppTesting.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Robolectric does not lay out the list by itself, so the test measures and lays it out.
        // Without this, getChildAt would return null. A measure spec of 0 means unspecified with
        // size 0, and 1080 by 1920 is tall enough for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        // Newest first: the note, then the picture.
        ViewGroup note = (ViewGroup) list.getChildAt(0);
        assertEquals("Paid a $20 deposit in cash", ((TextView) note.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("Photo ID", ((TextView) list.getChildAt(1).findViewById(R.id.pictureCellTitleTextView)).getText().toString());
    }
}
