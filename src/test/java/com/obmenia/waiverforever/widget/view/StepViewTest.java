/*
 * Checks that a StepView given four steps has one child per step, and that each step up to and
 * including the current index has the completed background, identified by the drawable resource it
 * was created from.
 */
package com.obmenia.waiverforever.widget.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.obmenia.waiverforever.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StepViewTest {

    @Test
    public void stepsUpToTheCurrentIndexShowCompleted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StepView view = new StepView(activity, null);
        view.setTotalStepCount(4);
        view.setCurrentStepIndex(1);
        // Out of range: ignored.
        view.setCurrentStepIndex(4);

        // Four children for a total of four. With index 1, steps 0 and 1 are completed and steps 2
        // and 3 are not, so the later setCurrentStepIndex(4) changed nothing.
        assertEquals(4, view.getChildCount());
        int[] expected = {R.drawable.step_completed, R.drawable.step_completed, R.drawable.step_uncompleted, R.drawable.step_uncompleted};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], shadowOf(view.getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }
}
