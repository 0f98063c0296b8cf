/*
 * Checks that TipDialog.showFor shows the given text and dismisses itself once the main looper has
 * run for the given number of milliseconds, and not a millisecond sooner.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.obmenia.waiverforever.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TipDialogTest {

    @Test
    public void showsTheTipAndClosesItselfAfterTheGivenTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new TipDialog(activity).setText("Checked in").showFor(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        assertEquals("Checked in", ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
        // At 1999 of 2000 ms the dialog must still be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue(dialog.isShowing());
        // One more millisecond reaches exactly 2000 ms, when the delayed dismissal runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(dialog.isShowing());
    }
}
