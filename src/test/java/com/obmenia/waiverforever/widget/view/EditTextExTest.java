/*
 * Checks, under Robolectric, that a touch down and up on the trailing clear icon of a focused
 * field that holds text empties the field.
 */
package com.obmenia.waiverforever.widget.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTextExTest {

    @Test
    public void tapOnTheClearIconOfAFocusedFieldEmptiesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditTextEx field = new EditTextEx(activity, null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(field, new FrameLayout.LayoutParams(400, 80));
        activity.setContentView(root);
        // Runs the layout that setContentView posted to the main looper, so the field has its 400
        // x 80 size before it is touched.
        shadowOf(Looper.getMainLooper()).idle();
        field.requestFocus();
        field.setText("jane@example.com");

        // The icon sits at the end, half the field's height tall, vertically centred.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 360, 40, 0));
        // The up comes at the same point as the down, completing a tap. With an 80 px tall field
        // the icon is 40 px tall, spanning y 20 to 60, and x 360 lies 40 px from the right edge.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 360, 40, 0));

        assertEquals("", field.getText().toString());
    }
}
