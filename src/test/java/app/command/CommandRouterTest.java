/*
 * Checks that CommandRouter.route answers true and starts the matching screen for a registered
 * link. It answers false and starts nothing when the path has no command or the scheme differs.
 */
package app.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obmenia.waiverforever.settings.KioskSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10.1: wfapp:// links (tapped in text, or the launch intent's) reach the command registered for their host and path. */
@RunWith(RobolectricTestRunner.class)
public class CommandRouterTest {

    @Test
    public void linkStartsItsCommandsScreen() {
        Application app = RuntimeEnvironment.getApplication();

        // The host and path together pick the command; here they open the kiosk settings screen.
        assertTrue(CommandRouter.route("wfapp://kiosk/settings"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(KioskSettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void linkWithoutCommandOrOfAnotherSchemeIsNotRouted() {
        // Right scheme and host but an unregistered path.
        assertFalse(CommandRouter.route("wfapp://kiosk/nowhere"));
        // A registered host and path are not enough under another scheme.
        assertFalse(CommandRouter.route("https://kiosk/settings"));
        // Neither rejected link may start an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
