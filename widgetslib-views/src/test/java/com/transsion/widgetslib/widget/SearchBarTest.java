/*
 * Walks one SearchBar through a whole search. A click on text_click starts the search and shows
 * the text field. Typing "ap" shows the delete button and filters the three sources down to the
 * two that match. Deleting clears the text and hides the button again. The back button ends the
 * search and restores text_click. The listener appends to states, so the final assertion checks
 * both callbacks and their order.
 */
package com.transsion.widgetslib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.transsion.widgetslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchBarTest {

    @Test
    public void searchStartsOffersSourcesAndEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchBar bar = new SearchBar(activity, null);
        StringBuilder states = new StringBuilder();
        bar.setOnStateChangeListener(new SearchBar.OnStateChangeListener() {
            @Override
            public void onSearchStart() {
                states.append("start ");
            }

            @Override
            public void onSearchEnd() {
                states.append("end");
            }
        });
        // Two of the three sources begin with "ap", which the filter count below relies on.
        bar.setSearchSource(activity, Arrays.asList("apple", "apricot", "banana"));
        activity.setContentView(bar);
        shadowOf(Looper.getMainLooper()).idle();
        AutoCompleteTextView field = bar.findViewById(R.id.text_search);
        View delete = bar.findViewById(R.id.img_delete_all);

        bar.findViewById(R.id.text_click).performClick();
        assertTrue(bar.isOnSearch());
        assertEquals(View.VISIBLE, field.getVisibility());

        field.setText("ap");
        assertEquals(View.VISIBLE, delete.getVisibility());
        ListAdapter offers = field.getAdapter();
        // The adapter is fetched first and counted only after the looper has run what the text
        // change posted, so the count sees the filtered result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, offers.getCount());
        assertEquals("apple", offers.getItem(0));

        delete.performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, delete.getVisibility());

        // Each one-second idle lets timed work posted by the bar run out; "start end" and the
        // restored views are checked only after the wait that follows the back click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bar.findViewById(R.id.img_btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("start end", states.toString());
        assertEquals(View.GONE, field.getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.text_click).getVisibility());
    }
}
