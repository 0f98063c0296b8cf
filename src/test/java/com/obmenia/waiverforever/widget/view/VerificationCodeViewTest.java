/*
 * Checks a VerificationCodeView of six digit boxes. Typing six digits into whichever box has focus
 * reports the whole code to the finish listener exactly once. A delete key on the last box then
 * removes only that digit and leaves focus on that box.
 */
package com.obmenia.waiverforever.widget.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerificationCodeViewTest {

    @Test
    public void sixDigitsCompleteTheCodeAndDeleteClearsTheLastOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerificationCodeView view = new VerificationCodeView(activity, null);
        activity.setContentView(view);
        // Runs what setContentView posted to the main looper, so the boxes are attached before
        // focus is requested.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> codes = new ArrayList<>();
        view.setOnCodeFinishListener(codes::add);

        // Each digit goes into whichever box has the focus; focus then moves to the next empty one.
        view.getChildAt(3).requestFocus();
        // split("") yields the six one-character strings 4, 8, 2, 9, 1, 0. The code the listener
        // receives matches the typing order, even though typing starts with box 3 focused.
        for (String digit : "482910".split("")) {
            ((EditText) view.findFocus()).setText(digit);
        }
        assertEquals(List.of("482910"), codes);

        EditText last = (EditText) view.getChildAt(5);
        // onKey is called directly with a delete key-down on box 5. The code drops to five digits
        // and focus stays on box 5 instead of moving back.
        view.onKey(last, KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("48291", view.getInputCode());
        assertEquals(last, view.findFocus());
    }
}
