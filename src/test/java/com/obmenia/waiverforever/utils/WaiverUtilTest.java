/*
 * Runs WaiverUtil's per-waiver actions end to end. Each test signs in to a BackendServer started
 * for that test and calls an action on a real FragmentActivity. It then clicks through the
 * action's dialog, waits for the asynchronous request, and checks both the callbacks and the
 * waiver as the server now holds it. The shared listener records callbacks in arrival order, so
 * tests can assert the exact start, outcome and complete sequence. The activity is registered with
 * ActivityStack for the length of one test only.
 */
package com.obmenia.waiverforever.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.obmenia.rn.tab.templates.OnlineDoc;
import com.obmenia.template.ViewIds;
import com.obmenia.waiverforever.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.dialog.ProgressDialogHelper;
import app.ui.AppContext;
import app.ui.JsonParser;
import app.waiver.core.WaiverCacheManager;
import backend.BackendServer;
import kotlin.Unit;
import testing.AppTesting;

/**
 * The actions on one signed waiver (waiver list menu, waiver detail), against the stand-in backend:
 * accept (7.10), delete (7.15), add a tag (7.16), edit the note (7.18), the PDF (7.22).
 */
@RunWith(RobolectricTestRunner.class)
public class WaiverUtilTest {
    /**
     * Started in signIn and stopped in stop, around every test.
     */
    private BackendServer backend;
    private FragmentActivity activity;
    /**
     * JUnit creates a new test instance per test, so this list starts empty in each one.
     */
    private final List<String> calls = new ArrayList<>();

    /** Records the listener's calls as the waiver list's listeners receive them. */
    private final WaiverUtil.OperationListener listener = new WaiverUtil.OperationListener() {
        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onSuccess() {
            calls.add("success");
        }

        @Override
        public void onFailure(String code, String msg) {
            // Only the error code is recorded, so assertions compare against "failure:" plus the
            // code and ignore the message text.
            calls.add("failure:" + code);
        }

        @Override
        public void onComplete() {
            calls.add("complete");
        }
    };

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(0);
        Application application = RuntimeEnvironment.getApplication();
        AppContext.setApplication(application);
        // Points the app at this server and signs in, so the actions below are made as that
        // account.
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Added here and removed in stop, so ActivityStack holds no activity left over from an
        // earlier test.
        ActivityStack.INSTANCE.addActivity(activity);
        // Each test has its own files dirs; FileProvider keeps the first ones it saw, as a process would.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    @After
    public void stop() {
        ActivityStack.INSTANCE.removeActivity(activity);
        backend.stop();
    }

    /**
     * Finds a waiver by id in the server's current list and returns null if there is none, so the
     * calls chained on it in the tests would throw.
     */
    private JsonObject waiver(String id) {
        for (int i = 0; i < backend.waivers.size(); i++) {
            JsonObject waiver = backend.waivers.get(i).getAsJsonObject();
            if (id.equals(waiver.get("id").getAsString())) return waiver;
        }
        return null;
    }

    private static void confirm() {
        // Clicks the positive button of the newest dialog, which accepts a confirmAccept or
        // confirmDelete prompt.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.positiveButton).performClick();
    }

    @Test
    public void acceptingAPendingWaiverAcceptsItAfterConfirmation() throws Exception {
        WaiverUtil.confirmAccept(activity, "w-2", listener);
        // Until the user confirms, the listener has received nothing, not even onStart.
        assertTrue(calls.isEmpty());
        confirm();
        // The request finishes asynchronously, so the test waits for onComplete before checking
        // the whole sequence.
        AppTesting.await(() -> calls.contains("complete"));

        assertEquals(List.of("start", "success", "complete"), calls);
        // The server's copy of the waiver has changed state too, not only the callbacks.
        assertEquals("accepted", waiver("w-2").get("state").getAsString());
    }

    @Test
    public void actionTheWaiverNoLongerAllowsReportsTheFailure() throws Exception {
        WaiverUtil.confirmAccept(activity, "w-1", listener);
        confirm();
        AppTesting.await(() -> calls.contains("complete"));

        // The server refuses this accept with INVALID_WAIVER_STATE. That code reaches onFailure,
        // and onComplete still follows, just as it follows a success.
        assertEquals(List.of("start", "failure:INVALID_WAIVER_STATE", "complete"), calls);
    }

    @Test
    public void deletedWaiverLeavesTheAccount() throws Exception {
        WaiverUtil.confirmDelete(activity, "w-5", listener);
        confirm();
        AppTesting.await(() -> calls.contains("complete"));

        assertEquals(List.of("start", "success", "complete"), calls);
        // waiver("w-5") is still found, so deleting flags the server's record instead of removing
        // it from the list.
        assertTrue(waiver("w-5").get("deleted").getAsBoolean());
    }

    @Test
    public void addedTagComesBackWithTheServersList() throws Exception {
        // AtomicReference lets the callback lambda set the list and the await condition read it.
        AtomicReference<List<OnlineDoc.WaiverTag>> shown = new AtomicReference<>();
        // The tags the waiver already has. A new name equal to one of these is refused before any
        // request is sent.
        OnlineDoc.WaiverTag vip = JsonParser.fromJson("{\"id\":\"tg-1\",\"name\":\"vip\"}", OnlineDoc.WaiverTag.class);
        WaiverUtil.INSTANCE.editTags(activity, "w-1", Collections.singletonList(vip), true,
                new ProgressDialogHelper(activity), tags -> {
                    shown.set(tags);
                    return Unit.INSTANCE;
                });
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.shortAnswerDialogAnswer);

        // A name already on the waiver is refused here.
        input.setText("vip");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The duplicate is reported with a toast, and the same dialog stays usable for another
        // name.
        assertEquals(activity.getString(R.string.tag_exists), ShadowToast.getTextOfLatestToast());

        input.setText("repeat");
        dialog.findViewById(R.id.btn_confirm).performClick();
        AppTesting.await(() -> shown.get() != null);

        // The callback gets the server's list: the existing tag plus the new one, appended last.
        assertEquals(2, shown.get().size());
        assertEquals("repeat", shown.get().get(1).name);
        // The server now holds both tags on w-1 as well.
        assertEquals(2, waiver("w-1").getAsJsonArray("tags").size());
    }

    @Test
    public void changedNoteIsSaved() throws Exception {
        AtomicReference<String> saved = new AtomicReference<>();
        WaiverUtil.INSTANCE.editNote(activity, "w-1", "Paid deposit", true, new ProgressDialogHelper(activity), note -> {
            saved.set(note);
            return Unit.INSTANCE;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(" Paid in full ");
        dialog.findViewById(R.id.btn_confirm).performClick();
        AppTesting.await(() -> saved.get() != null);

        // Leading and trailing spaces are trimmed, so " Paid in full " becomes "Paid in full" in
        // both the callback and the server's record.
        assertEquals("Paid in full", saved.get());
        assertEquals("Paid in full", waiver("w-1").get("note").getAsString());
    }

    @Test
    public void pdfIsDownloadedThenOpenedInAViewer() throws Exception {
        // As on a device, the system knows the PDF type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // Downloads the PDF to the path WaiverCacheManager gives for w-1, then starts a viewer on
        // it.
        WaiverUtil.viewPdf(activity, "w-1", new ProgressDialogHelper(activity));
        File pdf = new File(WaiverCacheManager.getInstance().getPdfPath("w-1"));
        // Both the file write and the viewer start happen asynchronously, so each is awaited.
        // Peeking leaves the intent in place for getNextStartedActivity below.
        AppTesting.await(pdf::exists);
        AppTesting.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        // The file holds the bytes the server sent, as shown by the %PDF header they start with.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The viewer gets a content URI from the app's FileProvider, not a file path.
        assertEquals("com.obmenia.waiverforever.file_provider", viewer.getData().getAuthority());
        // The type comes from the pdf extension mapping added above.
        assertEquals("application/pdf", viewer.getType());
    }
}
