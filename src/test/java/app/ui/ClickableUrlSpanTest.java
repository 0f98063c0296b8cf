/*
 * Checks how ClickableUrlSpan routes a click: a URL whose scheme the LinkHandler allows goes to
 * openLink, and any other URL is opened by starting an activity with the URL as its data. The
 * handler records what it receives in opened, which the assertions compare.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClickableUrlSpanTest {
    /**
     * Every URL the handler's openLink receives, in arrival order; a new list for each test
     * instance.
     */
    private final List<String> opened = new ArrayList<>();

    private final ClickableUrlSpan.LinkHandler handler = new ClickableUrlSpan.LinkHandler() {
        @Override
        public List<String> getAllowedSchemes() {
            // Only wfapp is allowed, so the https URL below must not reach openLink.
            return Collections.singletonList("wfapp");
        }

        @Override
        public int getColor() {
            return 0xFF0000FF;
        }

        @Override
        public void openLink(String url) {
            opened.add(url);
        }
    };

    @Test
    public void onlyAllowedSchemesGoToTheHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);

        new ClickableUrlSpan("wfapp://templates/recently", handler).onClick(view);
        assertEquals(Collections.singletonList("wfapp://templates/recently"), opened);

        new ClickableUrlSpan("https://example.invalid/", handler).onClick(view);
        assertEquals(1, opened.size());
        // The https link goes to an activity instead: opened stays at one entry and the next
        // started intent carries the URL as its data string.
        assertEquals("https://example.invalid/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
