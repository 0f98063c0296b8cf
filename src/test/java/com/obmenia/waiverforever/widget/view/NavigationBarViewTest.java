/*
 * Checks that NavigationBarView sends clicks on its left and right child containers to the
 * delegate's onBack and onRightAction. The children are built in code with the ids R.id.fl_left
 * and R.id.ll_right and added to the bar before onFinishInflate is called directly.
 */
package com.obmenia.waiverforever.widget.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obmenia.waiverforever.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationBarViewTest {

    @Test
    public void leftAndRightTapsReachTheDelegate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationBarView bar = new NavigationBarView(activity, null);
        FrameLayout left = new FrameLayout(activity);
        left.setId(R.id.fl_left);
        LinearLayout right = new LinearLayout(activity);
        right.setId(R.id.ll_right);
        bar.addView(left);
        bar.addView(right);
        // Called by hand because the bar is built in code rather than inflated; the children are
        // added first so they exist when it runs.
        bar.onFinishInflate();
        List<String> calls = new ArrayList<>();
        bar.setDelegate(new NavigationBarView.NavigationDelegate() {
            @Override
            public void onBack() {
                calls.add("back");
            }

            @Override
            public void onRightAction() {
                calls.add("right");
            }
        });

        left.performClick();
        right.performClick();

        // The order and count of the entries show that each click reached its own callback exactly
        // once.
        assertEquals(List.of("back", "right"), calls);
    }
}
