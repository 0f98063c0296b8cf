/*
 * Exercises GuideActivity's video controls and its Try button under Robolectric. Setup registers a
 * 120-second media entry for the landing video URL so that ShadowMediaPlayer can prepare and play
 * it. It then builds the activity and drains the main looper. Each test taps controls inside the
 * video controller view and idles the looper so that posted UI updates apply. It then checks view
 * visibility, seek bar state, requested orientation or the intent that was started.
 */
package com.obmenia.waiverforever.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.home.DocumentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The landing page a signed-out user sees, with its video as Robolectric's MediaPlayer plays it:
 * play (1.9), seek (1.10), full screen and Back out of it (1.11); Try opening the sample waiver in
 * the kiosk's demo mode (1.12, whose signing and upload DemoWaiverTest takes).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private GuideActivity landing;

    @Before
    public void openLanding() {
        Uri video = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.landing_video_url));
        // ShadowMediaPlayer plays only data sources it has info for. This entry gives a duration
        // of 120000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        landing = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Lets the activity's posted setup work run before the tests read its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of the video's controls. */
    private <T extends View> T control(int id) {
        // Looks the id up inside the controller view, so only controls within it are found.
        return landing.findViewById(R.id.view_video_controller).findViewById(id);
    }

    private void tap(int id) {
        control(id).performClick();
        // Idling after each tap makes the click's posted effects visible to the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playStartsTheVideoAndHidesThePlayControl() {
        // The play control is visible before playback starts.
        assertEquals(View.VISIBLE, control(R.id.v_play).getVisibility());

        tap(R.id.v_play);

        assertEquals(View.GONE, control(R.id.v_play).getVisibility());
        // The preview is hidden together with the play control once playback starts.
        assertEquals(View.GONE, control(R.id.v_preview).getVisibility());
    }

    @Test
    public void seekingMovesThePlaybackToThatPoint() {
        tap(R.id.v_play);
        SeekBar seekBar = control(R.id.seek_bar);

        // The user drags the thumb to 40 % and lets go.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        seekBar.setProgress(40);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // One second of looper time lets the seek and the progress updates it posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(0, seekBar.getProgress());
        // The seek target is 40 % of 120 s (48 s). Secondary progress must land between 40 and 44,
        // leaving room for up to a second of play after the seek. The value is also the failure
        // message, so a miss shows the actual value.
        assertTrue(String.valueOf(seekBar.getSecondaryProgress()), seekBar.getSecondaryProgress() >= 40 && seekBar.getSecondaryProgress() < 45);
    }

    @Test
    public void fullScreenTurnsLandscapeAndBackLeavesIt() {
        tap(R.id.v_fullscreen);

        // Full screen requests landscape, hides the button row and shows the back control inside
        // the controller.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landing.getRequestedOrientation());
        assertEquals(View.GONE, landing.findViewById(R.id.ll_btns).getVisibility());
        assertEquals(View.VISIBLE, control(R.id.v_back).getVisibility());

        // Back while in full screen leaves full screen instead of finishing the activity.
        landing.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Orientation returns to unspecified rather than being pinned to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, landing.getRequestedOrientation());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.ll_btns).getVisibility());
        // The activity is still running, so this Back press did not close the page.
        assertFalse(landing.isFinishing());
    }

    @Test
    public void tryOpensTheSampleWaiverInTheKiosksDemoMode() {
        // Try needs no sign-in; it starts DocumentActivity straight from the landing page.
        landing.findViewById(R.id.tv_try).performClick();

        Intent started = shadowOf(landing).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), started.getComponent().getClassName());
        // A missing mode extra would read as the default 0 and fail here, so this proves the extra
        // was set to 2.
        assertEquals(2, started.getIntExtra("mode", 0));
        assertEquals("demo", started.getStringExtra("doc_key"));
    }
}
