/*
 * Checks, on a Robolectric-hosted FragmentActivity, that a template detail fragment given a
 * template with isDisabled set still brings up its operations area, yet answers a tap on kiosk
 * signing with the sign_disabled_template_tip toast and starts no activity. Each test starts its
 * own BackendServer, points the app at it and signs in before the fragment is built, and the
 * server is stopped afterwards, so no test shares server state with another.
 */
package com.obmenia.rn.tab.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.waivermanager.model.Template;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import testing.AppTesting;

/** Jobs 4.1, 4.13: a disabled template's detail shows its settings and refuses to collect signatures. */
@RunWith(RobolectricTestRunner.class)
public class DisabledTemplateTest {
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
    public void disabledTemplateShowsItsSettingsAndIsNotSigned() throws Exception {
        Template template = new Template("t-3", "dk-canoe", "Canoe Rental Waiver (2023)");
        template.isDisabled = true;
        TemplateDetailFragment detail = new TemplateDetailFragment();
        detail.setTemplate(template);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        View operations = host.findViewById(R.id.ll_operations);
        // The click below waits until the operations area is visible, the point at which the
        // detail has finished showing the template's settings; clicking earlier could hit a view
        // not yet shown.
        AppTesting.await(() -> operations.getVisibility() == View.VISIBLE);

        host.findViewById(R.id.rl_sign_via_kiosk).performClick();

        assertEquals(host.getString(R.string.sign_disabled_template_tip), ShadowToast.getTextOfLatestToast());
        // A null next started activity shows the tap opened no signing screen, while the toast
        // above gives the refusal text.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
