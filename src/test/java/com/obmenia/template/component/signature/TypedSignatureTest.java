/*
 * A typed name on the kiosk's signature pad yields a signature image. Each test starts a local
 * backend, points the app at it and signs in. It then fetches the templates and waits until they
 * are usable. The test drives DocumentActivity through taps: it fills the name dialog, accepts the
 * date dialog and moves to the next page. It then opens the signature pad, types a name and checks
 * that the pad returns a bitmap.
 */
package com.obmenia.template.component.signature;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.home.DocumentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.waiver.core.TemplateManager;
import backend.BackendServer;
import testing.AppTesting;

/** Job 5.16: in the kiosk, a name typed into the signature pad becomes the signature. */
@RunWith(RobolectricTestRunner.class)
public class TypedSignatureTest {
    /**
     * A new backend is started for each test and stopped in stopBackend, so no state is carried
     * between tests.
     */
    private BackendServer backend;

    @Before
    public void signInAndDownloadTheTemplates() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        TemplateManager templates = TemplateManager.getInstance();
        templates.fetchTemplates(null);
        // Waits for exactly two enabled templates, each with a loaded document; the kiosk activity
        // is built only after this holds.
        AppTesting.await(() -> templates.getEnabledTemplates().size() == 2
                && templates.getEnabledTemplates().stream().allMatch(t -> templates.loadDocument(t) != null));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Taps a view as a finger does: the nearest clickable view holding it takes the tap. */
    private static void tap(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        // Running the main looper's queued work lets a dialog opened by the click show before the
        // caller reads ShadowDialog.getLatestDialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedNameMakesTheSignature() throws Exception {
        DocumentActivity kiosk = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        // The activity's name field may appear after setup returns, so the test waits for it
        // before tapping.
        AppTesting.await(() -> kiosk.findViewById(R.id.nameText) != null);
        tap(kiosk.findViewById(R.id.nameText));
        // The latest dialog is the one the name tap just opened, as tap drains the looper before
        // returning.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.leading_name_input)).setText("Sam");
        ((EditText) name.findViewById(R.id.trailing_name_input)).setText("Dock");
        tap(name.findViewById(R.id.positiveButton));
        tap(kiosk.findViewById(R.id.dateText));
        // The date dialog is accepted with whatever date it preselects.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        tap(kiosk.findViewById(R.id.btn_next));

        tap(kiosk.findViewById(R.id.signatureImage));
        Dialog pad = ShadowDialog.getLatestDialog();
        ((EditText) pad.findViewById(R.id.et_content)).setText("Sam Dock");

        // Passes when the pad built a bitmap from the typed text alone, with nothing drawn.
        assertNotNull(((SignaturePadDialogView) pad.findViewById(R.id.signaturePad)).getSignatureBitmap());
    }
}
