package com.obmenia.waiverforever.home;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenia.waiverforever.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.waiver.core.TemplateManager;
import backend.BackendServer;
import testing.AppTesting;

/** Job 5.23: with the templates downloaded before the kiosk opens, Clear empties a filled page. */
@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {
    private BackendServer backend;

    @Before
    public void signInAndDownloadTheTemplates() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
        TemplateManager templates = TemplateManager.getInstance();
        templates.fetchTemplates(null);
        AppTesting.await(() -> !templates.getEnabledTemplates().isEmpty()
                && templates.getEnabledTemplates().stream().allMatch(t -> templates.loadDocument(t) != null));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void clearEmptiesTheFilledPage() throws Exception {
        DocumentActivity kiosk = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        TextView right = kiosk.findViewById(R.id.tv_right);
        AppTesting.await(() -> kiosk.findViewById(R.id.emailText) != null);
        assertEquals(kiosk.getString(R.string.clear), right.getText().toString());

        TextView email = kiosk.findViewById(R.id.emailText);
        // The Email field opens its input dialog.
        ((View) email.getParent().getParent()).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.emailInput)).setText("zoe@mail.test");
        input.findViewById(R.id.positiveButton).performClick();
        assertEquals("zoe@mail.test", email.getText().toString());

        kiosk.findViewById(R.id.ll_right).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTesting.await(() -> ((TextView) kiosk.findViewById(R.id.emailText)).length() == 0);

        assertEquals("", ((TextView) kiosk.findViewById(R.id.emailText)).getText().toString());
    }
}
