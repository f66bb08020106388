/*
 * Checks how SelectedArrayAdapter shows the selection mark and the selected state of the text on
 * its rows. Each getView call passes a null convertView, so every row is built fresh and no state
 * carries over between calls. The tests cover selection by position, by an equal item, and spinner
 * drop-down mode.
 */
package com.transsion.widgetslib.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsion.widgetslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectedArrayAdapterTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Used only as the parent when rows are built; the rows are never added to it.
     */
    private final FrameLayout mParent = new FrameLayout(mContext);

    private static int mark(View row) {
        return row.findViewById(R.id.os_list_popup_selected).getVisibility();
    }

    private static boolean textSelected(View row) {
        return row.findViewById(android.R.id.text1).isSelected();
    }

    @Test
    public void selectedRowShowsTheMark() {
        SelectedArrayAdapter<String> adapter =
                new SelectedArrayAdapter<>(mContext, new String[] {"one", "two", "three"});
        // With nothing selected the mark is GONE, whereas with a selection the other rows get
        // INVISIBLE, so the mark's space is kept only while something is selected.
        assertEquals(View.GONE, mark(adapter.getView(0, null, mParent)));

        adapter.setSelected(1);
        View selected = adapter.getView(1, null, mParent);
        View other = adapter.getView(2, null, mParent);
        assertEquals(View.VISIBLE, mark(selected));
        assertTrue(textSelected(selected));
        assertEquals(View.INVISIBLE, mark(other));
        assertFalse(textSelected(other));

        // Position 5 is past the three items and is treated as no selection, so the rows return to
        // GONE.
        adapter.setSelected(5);
        assertEquals(View.GONE, mark(adapter.getView(1, null, mParent)));
    }

    @Test
    public void equalItemIsMarkedInTheSelectedColour() {
        SelectedArrayAdapter<String> adapter =
                new SelectedArrayAdapter<>(mContext, new String[] {"one", "two", "three"});
        // new String gives a separate instance, so the row is found by equals and not by identity.
        adapter.setSelected(new String("two"));
        View selected = adapter.getView(1, null, mParent);
        View other = adapter.getView(2, null, mParent);
        assertEquals(View.VISIBLE, mark(selected));
        // The selected row's text colour must differ from an unselected row's.
        assertNotEquals(((TextView) other.findViewById(android.R.id.text1)).getCurrentTextColor(),
                ((TextView) selected.findViewById(android.R.id.text1)).getCurrentTextColor());
    }

    @Test
    public void dropDownSpinnerMarksOnlyDropDownRows() {
        SelectedArrayAdapter<String> adapter =
                new SelectedArrayAdapter<>(mContext, new String[] {"one", "two"});
        adapter.setSelected("two");
        // In drop-down spinner mode the closed view, from getView, shows no mark, while
        // getDropDownView marks the selected row and leaves room on the others.
        adapter.setDropDownSpinner(true);
        assertEquals(View.GONE, mark(adapter.getView(1, null, mParent)));
        assertEquals(View.VISIBLE, mark(adapter.getDropDownView(1, null, mParent)));
        assertEquals(View.INVISIBLE, mark(adapter.getDropDownView(0, null, mParent)));
    }
}
