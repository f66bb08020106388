/*
 * A horizontal LinearLayout of five NumberPicker wheels, added in the order year, month, day,
 * hour, minute, that all share one listener. Turning any wheel reads all five values into
 * updateDateTime. That method writes them into mCalendar, clamps the day, pushes the result back
 * onto the wheels and notifies the listener; updateTime and updateDate take the same path. The
 * Calendar passed to init is kept and changed in place.
 */
package com.transsion.widgetslib.widget.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * A row of wheels for year, month, day, hour and minute; each shows only where the format holds
 * its field.
 */
public class OSDateTimePicker extends LinearLayout {
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private final NumberPicker mYearPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;
    private final NumberPicker mHourPicker;
    private final NumberPicker mMinutePicker;
    private Calendar mCalendar = Calendar.getInstance();
    private OnDateTimeChangeListener mOnDateTimeChangeListener;

    /**
     * Field initialisers run before the constructor body, so this listener already exists when
     * addWheel attaches it.
     */
    private final NumberPicker.OnValueChangeListener mWheelListener =
            new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // The month wheel shows 1 to 12 while Calendar months start at 0, hence the
                    // minus one.
                    updateDateTime(mYearPicker.getValue(), mMonthPicker.getValue() - 1,
                            mDayPicker.getValue(), mHourPicker.getValue(),
                            mMinutePicker.getValue());
                }
            };

    public OSDateTimePicker(Context context) {
        this(context, null);
    }

    public OSDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mYearPicker = addWheel(DEFAULT_START_YEAR, DEFAULT_END_YEAR);
        mMonthPicker = addWheel(1, 12);
        mDayPicker = addWheel(1, 31);
        mHourPicker = addWheel(0, 23);
        mMinutePicker = addWheel(0, 59);
    }

    private NumberPicker addWheel(int min, int max) {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setOnValueChangedListener(mWheelListener);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /**
     * Shows the calendar's date and time; the format (e.g. "yyyy-MM-dd HH:mm") says which wheels
     * show.
     */
    public void init(Calendar calendar, String format) {
        mCalendar = calendar;
        // The checks are case-sensitive substring tests: "MM" is month and "mm" is minute, and the
        // year wheel needs all four y's.
        mYearPicker.setVisibility(format.contains("yyyy") ? VISIBLE : GONE);
        mMonthPicker.setVisibility(format.contains("MM") ? VISIBLE : GONE);
        mDayPicker.setVisibility(format.contains("dd") ? VISIBLE : GONE);
        mHourPicker.setVisibility(format.contains("HH") ? VISIBLE : GONE);
        mMinutePicker.setVisibility(format.contains("mm") ? VISIBLE : GONE);
        // init sets the wheels but does not call the change listener.
        updateWheels();
    }

    public void setYearDuration(int startYear, int endYear) {
        mYearPicker.setMinValue(startYear);
        mYearPicker.setMaxValue(endYear);
    }

    public void setOnDateChangeListener(OnDateTimeChangeListener listener) {
        mOnDateTimeChangeListener = listener;
    }

    public void updateTime(int hourOfDay, int minute) {
        updateDateTime(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DATE), hourOfDay, minute);
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        updateDateTime(year, monthOfYear, dayOfMonth, mCalendar.get(Calendar.HOUR_OF_DAY),
                mCalendar.get(Calendar.MINUTE));
    }

    /**
     * A day past the month's end is clamped to its last day.
     */
    public void updateDateTime(int year, int monthOfYear, int dayOfMonth, int hourOfDay,
            int minute) {
        // The day is first set to 1 so that the lenient Calendar cannot roll an over-long day into
        // the next month; without this, January 31 moved to February 2024 would become March 2.
        mCalendar.set(year, monthOfYear, 1, hourOfDay, minute);
        // getActualMaximum gives 29 for February 2024, so a dayOfMonth of 31 is stored as 29.
        mCalendar.set(Calendar.DATE,
                Math.min(dayOfMonth, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        updateWheels();
        if (mOnDateTimeChangeListener != null) {
            mOnDateTimeChangeListener.onChange(this, mCalendar);
        }
    }

    private void updateWheels() {
        mYearPicker.setValue(mCalendar.get(Calendar.YEAR));
        mMonthPicker.setValue(mCalendar.get(Calendar.MONTH) + 1);
        // The day wheel's maximum is changed before its value is set, because NumberPicker keeps a
        // value inside its current range; going from February 29 to March 31 needs a max of 31
        // first.
        mDayPicker.setMaxValue(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        mDayPicker.setValue(mCalendar.get(Calendar.DATE));
        // setValue does not fire the wheels' change listener, so writing the wheels here cannot
        // loop back into updateDateTime.
        mHourPicker.setValue(mCalendar.get(Calendar.HOUR_OF_DAY));
        mMinutePicker.setValue(mCalendar.get(Calendar.MINUTE));
    }

    public interface OnDateTimeChangeListener {
        void onChange(OSDateTimePicker picker, Calendar calendar);
    }
}
