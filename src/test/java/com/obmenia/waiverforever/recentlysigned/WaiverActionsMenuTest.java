/*
 * Opens a seeded waiver in the detail screen as the signed-in owner, taps the bar's right button
 * and checks that the first entry in the resulting actions dialog is the attachment list. The
 * backend is started and signed into before each test and stopped after it.
 */
package com.obmenia.waiverforever.recentlysigned;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.obmenia.waiverforever.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import testing.AppTesting;

/** Job 8.4: the detail screen's bar has the right button, and it opens the waiver's actions. */
@RunWith(RobolectricTestRunner.class)
public class WaiverActionsMenuTest {
    private BackendServer backend;

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void rightButtonOpensTheActions() throws Exception {
        // The detail screen is built from the intent this plain host recorded, so no real launcher
        // screen is needed.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WaiversDetailActivity.Companion.launchForDoc(host, "w-1", null, null);
        Activity detail = Robolectric.buildActivity(WaiversDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The right button is tapped only after the waiver has loaded, since the menu's entries
        // depend on the loaded waiver.
        AppTesting.await(() -> detail.findViewById(R.id.nameText) != null);

        detail.findViewById(R.id.ll_right).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The shadow's view of the alert dialog is its item list, so the adapter's items are the
        // menu's titles in order.
        ListView items = (ListView) shadowOf(menu).getView();

        assertEquals(detail.getString(R.string.attachment_list), items.getAdapter().getItem(0));
    }
}
