/*
 * Routes the acknowledgements link and builds WebActivity from the intent the router started. It
 * then reads the URL the page's WebView last loaded, maps it back to an asset path, and checks
 * that the shipped HTML file carries the page heading.
 */
package com.obmenia.waiverforever.widget.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.obmenia.waiverforever.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.command.CommandRouter;

/** Jobs 10.3 and 11.9: wfapp://more/acknowledgements opens the acknowledgements page the app ships. */
@RunWith(RobolectricTestRunner.class)
public class AcknowledgementsPageTest {

    @Test
    public void linkLoadsTheShippedPage() throws Exception {
        assertTrue(CommandRouter.route("wfapp://more/acknowledgements"));
        // getNextStartedActivity returns the intent that route() started, so the activity is built
        // with the same data and extras.
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        try (InputStream html = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(html.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Acknowledgements</h1>"));
        }
    }
}
