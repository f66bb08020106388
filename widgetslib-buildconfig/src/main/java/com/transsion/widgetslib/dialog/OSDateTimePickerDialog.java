/*
 * Shows a date and/or time picker inside a PromptDialog whose title reflects the chosen value. The
 * selected moment lives in mCalendar, set by a constructor or taken from the current time. create
 * inflates the picker, applies the stored year range and format, builds the dialog and writes the
 * first title. Each picker change replaces mCalendar, notifies the change listener if the dialog
 * is showing and reformats the title, and the positive button from setOnDateTimeSetListener
 * reports mCalendar's fields. setFormat and setYearDuration only take effect if called before
 * create, while the update methods only act after it.
 */
package com.transsion.widgetslib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.widget.timepicker.OSDateTimePicker;

import java.util.Calendar;

/**
 * 选择时间或日期dialog
 */

public class OSDateTimePickerDialog {
    /**
     * Year range for the picker; if both stay 0, no range is applied.
     */
    private int mEndYear;
    private int mStartYear;
    private PromptDialog.Builder mBuilder;
    private Context mContext;
    private PromptDialog mDialog;
    private Calendar mCalendar;
    private OSDateTimePicker mDateTimePicker;
    /**
     * Passed to the picker and matched exactly in getTitle; only "yyyy-MM-dd" and "HH:mm" change
     * the title style.
     */
    private String mFormat = "yyyy-MM-dd HH:mm";
    private OnChangeListener mOnChangeListener;
    private OnDateTimeSetListener mOnDateTimeSetListener;

    public OSDateTimePickerDialog(Context context) {
        mContext = context;
        mBuilder = new PromptDialog.Builder(mContext);
    }

    /**
     * Starts from the current moment, so seconds and milliseconds are those of now. The month is
     * Calendar's zero-based value, e.g. 0 for January.
     */
    public OSDateTimePickerDialog(Context context, int year, int month, int day, int hour, int minute) {
        mContext = context;
        mBuilder = new PromptDialog.Builder(mContext);
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DATE, day);
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
    }

    /**
     * 设置选中日期
     *
     * @param year
     * @param month
     * @param day
     */
    public OSDateTimePickerDialog(Context context, int year, int month, int day) {
        // The time of day stays at the current time, which the default format shows in the title.
        mContext = context;
        mBuilder = new PromptDialog.Builder(mContext);
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DATE, day);
    }


    /**
     * 设置选中时间
     *
     * @param hour
     * @param minute
     */
    public OSDateTimePickerDialog(Context context, int hour, int minute) {
        // Only the time is set, so the date stays today's.
        mContext = context;
        mBuilder = new PromptDialog.Builder(mContext);
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
    }

    public OSDateTimePickerDialog setTitle(@Nullable CharSequence title) {
        mBuilder.setTopTitle(title);
        return this;
    }

    public OSDateTimePickerDialog setTitle(@StringRes int title) {
        mBuilder.setTopTitle(title);
        return this;
    }

    public OSDateTimePickerDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
        return this;
    }

    public OSDateTimePickerDialog setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getText(textId), listener);
    }

    public OSDateTimePickerDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public OSDateTimePickerDialog setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getText(textId), listener);
    }

    public OSDateTimePickerDialog setCancelable(boolean cancelAble) {
        mBuilder.setCancelable(cancelAble);
        return this;
    }

    public OSDateTimePickerDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mBuilder.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public OSDateTimePickerDialog setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mBuilder.setOnCancelListener(onCancelListener);
        return this;
    }

    public OSDateTimePickerDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mBuilder.setOnDismissListener(onDismissListener);
        return this;
    }


    /**
     * Does nothing before create or while the dialog is not showing.
     */
    public void disMiss() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public OSDateTimePicker getDateTimePicker() {
        return mDateTimePicker;
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    /**
     * Touch-outside cancelling is always turned off here, overriding any earlier
     * setCanceledOnTouchOutside(true). updateTitle must come after mDialog is assigned, since it
     * does nothing while mDialog is null.
     */
    public PromptDialog create() {
        setCanceledOnTouchOutside(false);
        setPickerView();
        mDialog = mBuilder.create();
        mDialog.setTitleSingleLine();
        updateTitle();
        return mDialog;
    }

    private void setPickerView() {
        // Falls back to the current time when no constructor set a value.
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }
        View view = View.inflate(mContext, R.layout.os_picker_date_time_layout, null);
        mDateTimePicker = view.findViewById(R.id.datePicker);
        // A range is applied if either year is non-zero, e.g. setYearDuration(2000, 0) still
        // passes both values to the picker.
        if (mStartYear != 0 || mEndYear != 0) {
            mDateTimePicker.setYearDuration(mStartYear, mEndYear);
        }
        mDateTimePicker.init(mCalendar, mFormat);
        mDateTimePicker.setOnDateChangeListener(dateOnchangeListener);

        mBuilder.setView(view);
    }

    OSDateTimePicker.OnDateTimeChangeListener dateOnchangeListener = new OSDateTimePicker.OnDateTimeChangeListener() {
        @Override
        public void onChange(OSDateTimePicker datePicker, Calendar calendar) {
            // mCalendar is replaced by the calendar the picker reports, so later reads, such as
            // the positive button's, see the picker's value.
            mCalendar = calendar;
            onChanged();
        }
    };

    public OSDateTimePickerDialog setOnChangeListener(OnChangeListener onChangeListener) {
        this.mOnChangeListener = onChangeListener;
        return this;
    }

    public OSDateTimePickerDialog setOnDateTimeSetListener(OnDateTimeSetListener onDateTimeSetListener) {
        this.mOnDateTimeSetListener = onDateTimeSetListener;
        // The button label is a fixed library string. The values passed are read from mCalendar at
        // click time, with the month zero-based and amPm equal to Calendar.AM (0) or Calendar.PM
        // (1).
        mBuilder.setPositiveButton(R.string.os_preference_dialog_positive_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(mOnDateTimeSetListener!=null){
                    mOnDateTimeSetListener.onDateTimeSet(mDateTimePicker, mCalendar, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), mCalendar.get(Calendar.HOUR_OF_DAY),mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.AM_PM));
                }
            }
        });
        return this;
    }

    private void onChanged() {
        // Changes made before the dialog is showing do not notify the listener. The title follows
        // every change once the dialog exists, with or without a listener.
        if (mOnChangeListener != null && isShowing()) {
            mOnChangeListener.onChange(mDateTimePicker, mCalendar, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), mCalendar.get(Calendar.HOUR_OF_DAY),
                    mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.AM_PM));
        }
        updateTitle();
    }

    private String getTitle() {
        int flag;
        // Format "HH:mm" gives a time-only title and "yyyy-MM-dd" gives weekday, date and year.
        // The default "yyyy-MM-dd HH:mm", or any other string, shows all four.
        if ("yyyy-MM-dd".equals(mFormat)) {
            flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY;
        } else if ("HH:mm".equals(mFormat)) {
            flag = DateUtils.FORMAT_SHOW_TIME;
        } else {
            flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME;
        }
        // DateUtils formats for the context's locale, and its time part follows the device's 12-
        // or 24-hour setting.
        String result = DateUtils.formatDateTime(mContext,mCalendar.getTimeInMillis(),flag);
        return result;
    }

    private void updateTitle(){
        if(mDialog!=null){
            mDialog.setTitle(getTitle());
        }
    }

    public void updateTime(int hourOfDay, int minute) {
        // Before create the picker is null, so these update calls are ignored.
        if (mDateTimePicker != null) {
            mDateTimePicker.updateTime(hourOfDay, minute);
        }
    }

    public void updateDate(int year, int month, int day) {
        if (mDateTimePicker != null) {
            mDateTimePicker.updateDate(year, month, day);
        }
    }

    public void updateDateTime(int year, int month, int day, int hourOfDay, int minute) {
        if (mDateTimePicker != null) {
            mDateTimePicker.updateDateTime(year, month, day, hourOfDay, minute);
        }
    }

    /**
     * Only stored here; setPickerView reads the values during create.
     */
    public void setYearDuration(int startYear, int endYear) {
        mStartYear = startYear;
        mEndYear = endYear;
    }

    public interface OnChangeListener {
        void onChange(OSDateTimePicker datePicker, Calendar calendar, int year, int month, int day, int hour, int minute, int amPm);
    }

    public interface OnDateTimeSetListener {
        void onDateTimeSet(OSDateTimePicker datePicker, Calendar calendar, int year, int month, int day, int hour, int minute, int amPm);
    }
}
