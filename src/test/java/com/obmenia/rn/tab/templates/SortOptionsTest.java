/*
 * Exercises SortOptions, a Kotlin object reached from Java through INSTANCE, in two ways:
 * buildQueryParams turns a list of SortType choices into a JSON array of field:direction strings,
 * and showSortDialog presents the choices and hands back whether the sort changed together with
 * the new list. The first two tests are plain calls with no Android view; the third builds a bare
 * Activity to host the dialog and drives it by clicks.
 */
package com.obmenia.rn.tab.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.obmenia.waiverforever.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The waiver list's sort: the dialog's choice and the sort parameter sent with the list request. */
@RunWith(RobolectricTestRunner.class)
public class SortOptionsTest {

    @Test
    public void signDateIsAddedInTheFirstSortsDirection() {
        // A first-name sort with false gives search_terms.keyword:asc, then datetime:asc is
        // appended after it in that same direction, so false means ascending here and the sign
        // date always trails another field.
        json.JsonArray sort = SortOptions.INSTANCE.buildQueryParams(
                Collections.singletonList(new SortType(SortParam.FIRST_NAME, false)));

        assertEquals("[\"search_terms.keyword:asc\",\"datetime:asc\"]", sort.toString());
    }

    @Test
    public void signDateAlreadyChosenIsNotRepeated() {
        // When the only sort is already the sign date, descending (true), the output holds that
        // single entry and no second datetime term is added.
        json.JsonArray sort = SortOptions.INSTANCE.buildQueryParams(
                Collections.singletonList(new SortType(SortParam.DATETIME, true)));

        assertEquals("[\"datetime:desc\"]", sort.toString());
    }

    @Test
    public void pickingFirstNameAndConfirmingReportsTheNewSort() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> outcome = new ArrayList<>();
        SortOptions.INSTANCE.showSortDialog(activity,
                Collections.singletonList(new SortType(SortParam.DATETIME, true)),
                (changed, sorts) -> {
                    outcome.add(changed);
                    outcome.add(sorts);
                    return kotlin.Unit.INSTANCE;
                });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Draining the main looper lets the dialog's list receive its content; the measure and
        // layout with fixed bounds then create the row views that getChildAt reads, which an
        // unlaid RecyclerView would not have.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = dialog.findViewById(R.id.recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);

        // Child 1 is the first-name option; the expected result keeps true, the descending
        // direction of the sign-date sort it replaces, and reports changed as true.
        rows.getChildAt(1).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();

        assertEquals(Arrays.asList(true, Collections.singletonList(new SortType(SortParam.FIRST_NAME, true))), outcome);
        assertFalse(dialog.isShowing());
    }
}
