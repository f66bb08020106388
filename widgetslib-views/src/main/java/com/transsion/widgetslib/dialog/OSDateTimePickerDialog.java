/*
 * Builds a PromptDialog that hosts an OSDateTimePicker and keeps the dialog title showing the
 * chosen date, time or both as locale-formatted text. Each constructor makes the dialog
 * non-cancelable and ignores outside touches; the ones that take values seed mCalendar with them.
 * create() inflates the picker, starts it from mCalendar, the format and an optional year range,
 * then builds the dialog and sets the title. After that, each picker change replaces mCalendar,
 * refreshes the title and, while the dialog is showing, notifies the change listener; the positive
 * button added by setOnDateTimeSetListener reports mCalendar when clicked. The year range and the
 * picker's starting state are read only in create(), so they must be set before it.
 */
package com.transsion.widgetslib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.view.View;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.widget.timepicker.OSDateTimePicker;

import java.util.Calendar;

/**
 * 日期时间选择对话框
 */
public class OSDateTimePickerDialog {

    private Context mContext;
    private PromptDialog.Builder mBuilder;
    /**
     * Starts from the constructor's values or, if none were given, the current time; the picker's
     * change callback replaces it, and the title and both listeners read it.
     */
    private Calendar mCalendar;
    private PromptDialog mDialog;
    private OSDateTimePicker mDateTimePicker;
    private OnChangeListener mOnChangeListener;

    /**
     * The title logic checks for "yyyy-MM-dd" and "HH:mm" exactly; any other pattern, including
     * this default, shows both date and time.
     */
    private String mFormat = "yyyy-MM-dd HH:mm";
    private OnDateTimeSetListener mOnDateTimeSetListener;

    /**
     * With no values given, mCalendar stays null until create() fills it with the current time.
     */
    public OSDateTimePickerDialog(Context context) {
        this.mContext = context;
        mBuilder = new PromptDialog.Builder(mContext);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * monthOfYear goes straight into Calendar.MONTH, so it is zero-based: 0 is January. Fields not
     * set here, such as seconds, keep the current time's values.
     */
    public OSDateTimePickerDialog(Context context, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
        this.mContext = context;
        mBuilder = new PromptDialog.Builder(mContext);
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, monthOfYear);
        mCalendar.set(Calendar.DATE, dayOfMonth);
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Hour and minute keep the current time's values.
     */
    public OSDateTimePickerDialog(Context context, int year, int monthOfYear, int dayOfMonth) {
        this.mContext = context;
        mBuilder = new PromptDialog.Builder(mContext);
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, monthOfYear);
        mCalendar.set(Calendar.DATE, dayOfMonth);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The date stays at the current day.
     */
    public OSDateTimePickerDialog(Context context, int hourOfDay, int minute) {
        this.mContext = context;
        mBuilder = new PromptDialog.Builder(mContext);
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public OSDateTimePickerDialog setTitle(CharSequence title) {
        mBuilder.setTopTitle(title);
        return this;
    }

    public OSDateTimePickerDialog setTitle(int title) {
        mBuilder.setTopTitle(title);
        return this;
    }

    public OSDateTimePickerDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
        return this;
    }

    public OSDateTimePickerDialog setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getText(textId), listener);
    }

    public OSDateTimePickerDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public OSDateTimePickerDialog setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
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
     * Does nothing before create() or when the dialog is not showing.
     */
    public void disMiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public OSDateTimePicker getDateTimePicker() {
        return mDateTimePicker;
    }

    public void setFormat(String format) {
        this.mFormat = format;
    }

    /**
     * Zero for both means no range is applied; setPickerView passes them on when either one is
     * non-zero, so a range with one end set is still sent to the picker.
     */
    private int mStartYear, mEndYear;

    /**
     * The picker view must be on the builder before mBuilder.create() so the dialog contains it;
     * the title is set afterwards because updateTitle does nothing while mDialog is null. Each
     * call inflates a new picker and replaces mDateTimePicker.
     */
    public PromptDialog create() {
        setPickerView();
        mDialog = mBuilder.create();
        mDialog.setTitleSingleLine();
        updateTitle();
        return mDialog;
    }

    private void setPickerView() {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }
        View view = View.inflate(mContext, R.layout.os_picker_date_time_layout, null);
        mDateTimePicker = view.findViewById(R.id.datePicker);
        if (mStartYear != 0 || mEndYear != 0) {
            mDateTimePicker.setYearDuration(mStartYear, mEndYear);
        }
        mDateTimePicker.init(mCalendar, mFormat);
        mDateTimePicker.setOnDateChangeListener(dateOnchangeListener);
        mBuilder.setView(view);
    }

    /**
     * The picker's calendar replaces mCalendar as a reference; it is not copied into the existing
     * one.
     */
    OSDateTimePicker.OnDateTimeChangeListener dateOnchangeListener = new OSDateTimePicker.OnDateTimeChangeListener() {
        @Override
        public void onChange(OSDateTimePicker picker, Calendar calendar) {
            mCalendar = calendar;
            onChanged();
        }
    };

    public OSDateTimePickerDialog setOnChangeListener(OnChangeListener onChangeListener) {
        this.mOnChangeListener = onChangeListener;
        return this;
    }

    /**
     * Also sets the positive button, with the library's confirm string, replacing any positive
     * button set earlier. On click the listener gets mCalendar's fields at that moment: month is
     * zero-based and the last value is Calendar.AM_PM, 0 for AM and 1 for PM.
     */
    public OSDateTimePickerDialog setOnDateTimeSetListener(OnDateTimeSetListener onDateTimeSetListener) {
        this.mOnDateTimeSetListener = onDateTimeSetListener;
        mBuilder.setPositiveButton(R.string.os_preference_dialog_positive_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (mOnDateTimeSetListener != null) {
                    mOnDateTimeSetListener.onDateTimeSet(mDateTimePicker, mCalendar, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE), mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.AM_PM));
                }
            }
        });
        return this;
    }


    private void onChanged() {
        // Changes made before the dialog is showing do not notify the listener. The title follows
        // every change once the dialog exists, with or without a listener.
        if (mOnChangeListener != null && isShowing()) {
            mOnChangeListener.onChange(mDateTimePicker, mCalendar, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE), mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.AM_PM));
        }
        updateTitle();
    }

    /**
     * "yyyy-MM-dd" shows weekday, date and year; "HH:mm" shows only the time; anything else shows
     * all four. DateUtils formats them for the device locale.
     */
    private String getTitle() {
        int flag;
        if ("yyyy-MM-dd".equals(mFormat)) {
            flag = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
        } else if ("HH:mm".equals(mFormat)) {
            flag = DateUtils.FORMAT_SHOW_TIME;
        } else {
            flag = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME;
        }
        return DateUtils.formatDateTime(mContext, mCalendar.getTimeInMillis(), flag);
    }

    /**
     * Does nothing before create(), so picker changes earlier than that leave no title.
     */
    private void updateTitle() {
        if (mDialog != null) {
            mDialog.setTitle(getTitle());
        }
    }

    public interface OnChangeListener {
        public void onChange(OSDateTimePicker view, Calendar calendar, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int am);
    }

    public interface OnDateTimeSetListener {
        public void onDateTimeSet(OSDateTimePicker view, Calendar calendar, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int am);
    }

    /**
     * 更新时间
     *
     * @param hourOfDay 小时
     * @param minute    分钟
     */
    public void updateTime(int hourOfDay, int minute) {
        // Before create() the picker is null and the update is ignored; use a constructor to set
        // starting values instead.
        if (mDateTimePicker != null) {
            mDateTimePicker.updateTime(hourOfDay, minute);
        }
    }

    /**
     * 更新日期
     *
     * @param year        年
     * @param monthOfYear 月
     * @param dayOfMonth  日
     */
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        // Ignored before create(), like updateTime.
        if (mDateTimePicker != null) {
            mDateTimePicker.updateDate(year, monthOfYear, dayOfMonth);
        }
    }

    /**
     * 更新日期和时间
     *
     * @param year        年
     * @param monthOfYear 月
     * @param dayOfMonth  日
     * @param hourOfDay   小时
     * @param minute      分钟
     */
    public void updateDateTime(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
        // Ignored before create(), like updateTime.
        if (mDateTimePicker != null) {
            mDateTimePicker.updateDateTime(year, monthOfYear, dayOfMonth, hourOfDay, minute);
        }
    }

    /**
     * 设置年份的范围，在create()时生效
     */
    public void setYearDuration(int startYear, int endYear) {
        this.mStartYear = startYear;
        this.mEndYear = endYear;
    }

}
