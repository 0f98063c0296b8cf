package com.obmenia.waiverforever.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import splash.SplashPageManager;
import testing.AppTesting;

/**
 * Job 11.3: after signing in, kiosk settings opens on the account's current splash page, and
 * choosing another page shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskSettingsActivityTest {
    private BackendServer backend;

    @Before
    public void signInOnTheLoginScreen() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.et_email);
        email.setText("owner@harbor-kayaks.test");
        ((EditText) login.findViewById(R.id.et_password)).setText("paddle-2024");
        ((View) email.getParent()).performClick();
        login.findViewById(R.id.btn_sign_in).performClick();
        // The console opens; the account's content loads behind it.
        AppTesting.await(() -> shadowOf(login).peekNextStartedActivity() != null && SplashPageManager.getInstance().getCurrentPage() != null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void labelShowsTheCurrentSplashPageThenTheChosenOne() throws Exception {
        KioskSettingsActivity settings = Robolectric.buildActivity(KioskSettingsActivity.class).setup().get();
        TextView label = settings.findViewById(R.id.tv_current_splash_page);
        assertEquals("Front desk", label.getText().toString());

        settings.findViewById(R.id.rl_choose_splash_pages).performClick();
        // The chooser follows the reload of the pages.
        AppTesting.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ListView pages = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(0, pages.getCheckedItemPosition());
        shadowOf(pages).performItemClick(1);

        assertEquals("Summer camp", label.getText().toString());
    }
}
