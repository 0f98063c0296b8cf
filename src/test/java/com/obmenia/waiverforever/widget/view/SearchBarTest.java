/*
 * Drives a SearchBar through typing, the keyboard's search action and a click on Cancel, recording
 * every delegate callback in order. The final checks are the callback sequence, an empty keyword
 * after cancelling, and Cancel hidden again.
 */
package com.obmenia.waiverforever.widget.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchBarTest {

    @Test
    public void typingFiltersSearchSubmitsAndCancelClears() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchBar bar = new SearchBar(activity, null);
        activity.setContentView(bar);
        List<String> calls = new ArrayList<>();
        bar.setDelegate(new SearchBar.SearchDelegate() {
            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onSearch(String keyword) {
                calls.add("search:" + keyword);
            }

            @Override
            public void onTextChange(String keyword) {
                calls.add("text:" + keyword);
            }
        });

        bar.getEtSearchKeyword().setText("Smith");
        View cancel = bar.findViewById(com.obmenia.waiverforever.R.id.tv_cancel);
        // Text in the field is enough to make Cancel visible.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // Stands in for the keyboard's search key; it yields the search:Smith entry with the
        // field's current text.
        bar.getEtSearchKeyword().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        cancel.performClick();

        // Cancelling clears the field, which fires onTextChange with the empty string (the "text:"
        // entry) before onCancel. A delegate that reacts to every text change will therefore also
        // see that empty keyword.
        assertEquals(List.of("text:Smith", "search:Smith", "text:", "cancel"), calls);
        assertEquals("", bar.getKeyword());
        assertEquals(View.GONE, cancel.getVisibility());
    }
}
