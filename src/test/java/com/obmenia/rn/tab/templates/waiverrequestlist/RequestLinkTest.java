/*
 * Checks that the screen shown after a request is sent loads its group's short link. It also
 * checks that the copy button puts exactly the displayed text on the clipboard, and that the link
 * answers with a redirect to that group's signing page. Each test starts a local backend, points
 * the app at it and signs in before any screen is built, and stops the backend afterwards.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.TextView;

import com.obmenia.waiverforever.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;
import testing.AppTesting;

/**
 * Jobs 9.23, 9.24 (and the shortener under 4.9, 4.10, 9.6, 9.12, 9.13): the send result fetches
 * the group's short link, which copies and leads to the group's signing page.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestLinkTest {
    private BackendServer backend;

    @Before
    public void signIn() throws Exception {
        // Port 0 lets the system pick a free port, so runs never compete for a fixed one.
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
        AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void sendResultShowsTheGroupsShortLinkThatLeadsToItsPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendWaiverRequestSuccessActivity.class)
                .putExtra("EXTRA_GROUP_ID", "g-1");
        // setup() takes the activity through create, start and resume, which is where it asks the
        // backend for the link.
        SendWaiverRequestSuccessActivity result = Robolectric.buildActivity(SendWaiverRequestSuccessActivity.class, intent).setup().get();
        TextView link = result.findViewById(R.id.tv_url);
        // The link arrives asynchronously, so copying before the field is filled would copy an
        // empty string.
        AppTesting.await(() -> link.length() > 0);
        result.findViewById(R.id.iv_copy).performClick();

        String copied = result.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(link.getText().toString(), copied);
        HttpURLConnection follow = (HttpURLConnection) new URL(copied).openConnection();
        // Redirects are not followed, so the 302 and its Location header are read from the short
        // link itself rather than from the page it leads to.
        follow.setInstanceFollowRedirects(false);
        assertEquals(302, follow.getResponseCode());
        assertEquals("https://app.example/requested_group/g-1", follow.getHeaderField("Location"));
    }
}
