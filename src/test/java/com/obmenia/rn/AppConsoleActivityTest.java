package com.obmenia.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.JsonObject;
import com.obmenia.rn.tab.AccountFragment;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.login.LoginManager;
import com.obmenia.waiverforever.welcome.GuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

import app.network.TokenStore;
import backend.BackendServer;
import testing.AppTesting;

/** The console of a signed-in user: the dashboard's figures and chart, and signing out. */
@RunWith(RobolectricTestRunner.class)
public class AppConsoleActivityTest {
    private BackendServer backend;
    private String token;

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        token = AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void dashboardShowsTheAccountsFiguresAndTodaysUploads() throws Exception {
        for (int i = 0; i < 3; i++) {
            JsonObject waiver = new JsonObject();
            waiver.addProperty("account", "acc-1");
            waiver.addProperty("uploaded_at", System.currentTimeMillis() / 1000);
            backend.waivers.add(waiver);
        }
        AppConsoleActivity console = Robolectric.buildActivity(AppConsoleActivity.class).setup().get();
        TextView devices = console.findViewById(R.id.tv_device_count);
        AppTesting.await(() -> devices.length() > 0);

        assertEquals("1", devices.getText().toString());
        assertEquals("5", ((TextView) console.findViewById(R.id.tv_templates_count)).getText().toString());
        assertEquals("42", ((TextView) console.findViewById(R.id.tv_usage)).getText().toString());
        BarChart chart = console.findViewById(R.id.chart);
        // Seven bars, oldest day first: today's is the last.
        assertEquals(3f, chart.getBarData().getDataSets().get(0).getEntryForIndex(6).getY(), 0f);
    }

    @Test
    public void signingOutUnlinksTheDeviceAndOpensTheLandingPage() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AccountFragment()).commitNow();
        host.findViewById(R.id.btn_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTesting.await(() -> shadowOf(host).peekNextStartedActivity() != null);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(LoginManager.instance.isLoggedIn());
        assertEquals("", TokenStore.getToken());
        // The backend no longer knows the device's token.
        assertThrows(IOException.class, () -> AppTesting.call(backend, "GET", "api/v3/auth/getUser", token, null));
    }
}
