/*
 * Exercises the OnBoardingManager singleton, whose step is kept in default preferences under
 * "on_boarding_step". Steps only move forward, and each real advance notifies listeners once.
 * Whether onboarding shows depends on the enabled switch, the current step being below 2, and the
 * current user's last_web_login being 0; the user is set through CurrentUser.setUser.
 */
package app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import app.ui.AppContext;
import user.CurrentUser;

/**
 * The onboarding checklist's state: steps kept in prefs, moving forward only (3.4), and when it
 * shows (3.3, 1.3).
 */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingManagerTest {

    @Before
    public void setUp() {
        // CurrentUser reads and writes its preferences through AppContext.getApplication(), so the
        // application must be set first.
        AppContext.setApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void stepsOnlyMoveForwardAndTellListeners() {
        OnBoardingManager manager = OnBoardingManager.getInstance();
        AtomicInteger changes = new AtomicInteger();
        OnBoardingManager.OnBoardingListener listener = changes::incrementAndGet;
        manager.addListener(listener);
        // The singleton and its stored step can carry over from another test, so all checks are
        // relative to the step found here.
        int step = manager.getCurrentStep();

        manager.advanceTo(step + 1);
        // Going back to the earlier step is ignored and does not notify listeners.
        manager.advanceTo(step);
        manager.removeListener(listener);

        assertEquals(step + 1, manager.getCurrentStep());
        assertEquals(1, changes.get());
        // The default of -2 makes a missing key fail the assertion instead of matching by chance.
        assertEquals(step + 1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("on_boarding_step", -2));
    }

    @Test
    public void shownToANewMainAdminWhileEnabledUntilStepTwo() {
        OnBoardingManager manager = OnBoardingManager.getInstance();
        CurrentUser.setUser("{\"username\":\"owner@harbor-kayaks.test\",\"is_main_admin\":true,\"last_web_login\":0}");
        manager.setEnabled(false);
        // While disabled, onboarding never shows, even for a new main admin.
        assertFalse(manager.shouldShowOnBoarding());

        manager.setEnabled(true);
        // Enabled, it shows only while the step is below 2, whatever step the singleton holds.
        assertEquals(manager.getCurrentStep() < 2, manager.shouldShowOnBoarding());
        CurrentUser.setUser("{\"username\":\"owner@harbor-kayaks.test\",\"is_main_admin\":true,\"last_web_login\":1704153600}");
        // A non-zero last_web_login hides it for the same user.
        assertFalse(manager.shouldShowOnBoarding());

        CurrentUser.setUser("{\"username\":\"owner@harbor-kayaks.test\",\"is_main_admin\":true,\"last_web_login\":0}");
        // Past step 2, even a new main admin no longer sees it.
        manager.advanceTo(2);
        assertFalse(manager.shouldShowOnBoarding());
    }
}
