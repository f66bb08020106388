/*
 * Robolectric tests for OSDateTimePickerDialog that turn the picker's wheels by index and check
 * three things. The title is expected to match DateUtils.formatDateTime with FLAGS for the picked
 * moment. The tests also check the values sent to the change and set listeners, and which wheels a
 * format shows.
 */
package com.transsion.widgetslib.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.widget.timepicker.OSDateTimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class OSDateTimePickerDialogTest {
    /**
     * Year, date, weekday and time, with no seconds, so the seconds and milliseconds left in an
     * expected Calendar from getInstance do not affect the comparison.
     */
    private static final int FLAGS = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
            | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME;
    private Activity mActivity;
    private int[] mChanged;
    private int[] mSet;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String title(PromptDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.prompt_title)).getText().toString();
    }

    private static NumberPicker wheel(OSDateTimePicker picker, int index) {
        // Children follow OSDateTimePicker's add order: 0 year, 1 month, 2 day, 3 hour, 4 minute.
        return (NumberPicker) picker.getChildAt(index);
    }

    /** Turns a wheel as a finger would: the wheel's own listener hears the new value. */
    private static void turn(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        wheel.setValue(value);
        // NumberPicker.setValue does not notify the listener, hence the explicit call to the
        // listener fetched from the shadow.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    @Test
    public void wheelsChangeTheTitleAndThePositiveButtonHandsOnTheDate() {
        OSDateTimePickerDialog pickerDialog =
                new OSDateTimePickerDialog(mActivity, 2024, Calendar.JANUARY, 31, 9, 30);
        pickerDialog.setOnChangeListener((view, calendar, y, m, d, h, min, am) ->
                mChanged = new int[] {y, m, d, h, min});
        pickerDialog.setOnDateTimeSetListener((view, calendar, y, m, d, h, min, am) ->
                mSet = new int[] {y, m, d, h, min});
        PromptDialog dialog = pickerDialog.create();
        Calendar expected = Calendar.getInstance();
        expected.set(2024, Calendar.JANUARY, 31, 9, 30);
        assertEquals(DateUtils.formatDateTime(mActivity, expected.getTimeInMillis(), FLAGS),
                title(dialog));

        dialog.show();
        OSDateTimePicker picker = pickerDialog.getDateTimePicker();
        // February has no 31st: the day is kept at the month's end.
        turn(wheel(picker, 1), 2);
        // The month wheel's 2 arrives as Calendar.FEBRUARY, which is 1, and 2024 is a leap year,
        // so 31 clamps to 29.
        assertArrayEquals(new int[] {2024, Calendar.FEBRUARY, 29, 9, 30}, mChanged);
        assertEquals(29, wheel(picker, 2).getValue());
        // Only the hour changes; the clamped day 29 stays.
        turn(wheel(picker, 3), 18);
        assertArrayEquals(new int[] {2024, Calendar.FEBRUARY, 29, 18, 30}, mChanged);
        expected.set(2024, Calendar.FEBRUARY, 29, 18, 30);
        assertEquals(DateUtils.formatDateTime(mActivity, expected.getTimeInMillis(), FLAGS),
                title(dialog));

        // The set listener is expected to receive the wheels' final state on the positive click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertArrayEquals(new int[] {2024, Calendar.FEBRUARY, 29, 18, 30}, mSet);
    }

    @Test
    public void titleFollowsTheWheelsWithoutAChangeListener() {
        OSDateTimePickerDialog pickerDialog =
                new OSDateTimePickerDialog(mActivity, 2024, Calendar.JANUARY, 31, 9, 30);
        PromptDialog dialog = pickerDialog.create();
        dialog.show();
        // No change listener is set, so the title must update from the wheel change alone.
        turn(wheel(pickerDialog.getDateTimePicker(), 3), 18);

        Calendar expected = Calendar.getInstance();
        expected.set(2024, Calendar.JANUARY, 31, 18, 30);
        assertEquals(DateUtils.formatDateTime(mActivity, expected.getTimeInMillis(), FLAGS),
                title(dialog));
    }

    @Test
    public void timeFormatShowsOnlyHourAndMinute() {
        // Constructed with hour and minute only.
        OSDateTimePickerDialog pickerDialog = new OSDateTimePickerDialog(mActivity, 9, 30);
        pickerDialog.setFormat("HH:mm");
        pickerDialog.create();
        ViewGroup picker = pickerDialog.getDateTimePicker();
        int[] visibility = new int[picker.getChildCount()];
        for (int i = 0; i < visibility.length; i++) {
            visibility[i] = picker.getChildAt(i).getVisibility();
        }
        // Matches the substring checks in OSDateTimePicker.init: "HH" and "mm" are present, while
        // "yyyy", "MM" and "dd" are not.
        assertArrayEquals(new int[] {View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE},
                visibility);
        // The hour wheel at index 3 shows the 9 passed in.
        assertEquals(9, wheel(pickerDialog.getDateTimePicker(), 3).getValue());
    }
}
