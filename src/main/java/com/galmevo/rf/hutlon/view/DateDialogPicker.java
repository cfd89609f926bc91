/*
 * Shows a DatePicker in a dialog, starting at the stored date and capped at the current moment. OK
 * builds a fresh Calendar cut down to the chosen field and passes it to the listener. Clear passes
 * null, and Cancel calls nothing. Without setCalendar the picker starts at now with field DATE,
 * and having no listener makes each button only close the dialog.
 */
package com.galmevo.rf.hutlon.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.galmevo.airplug.R;

import java.util.Calendar;

/**
 * 日期选择对话框：确定回调所选日期，清除回调 null，取消不回调。
 */
public class DateDialogPicker {

    private final Context mContext;
    /**
     * Defaults to the moment the picker is made, so show() works even when setCalendar is never
     * called.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private int mField = Calendar.DATE;
    private OnDateSelectListener mListener;
    private AlertDialog mDialog;

    public interface OnDateSelectListener {
        /**
         * @param calendar the chosen date, or null when the user cleared the date
         */
        void onSelect(Calendar calendar);
    }

    public DateDialogPicker(Context context) {
        mContext = context;
    }

    /**
     * @param calendar initial date shown (not changed by the picker)
     * @param field    finest field picked: Calendar.YEAR, Calendar.MONTH or Calendar.DATE; the
     *                 fields below it are cleared in the result (DATE gives the day at 00:00:00)
     * @param listener called with the result
     */
    public void setCalendar(Calendar calendar, int field, OnDateSelectListener listener) {
        if (calendar != null) {
            // The clone keeps later changes to the caller's Calendar from moving the start date. A
            // null argument keeps the previous date.
            mCalendar = (Calendar) calendar.clone();
        }
        mField = field;
        mListener = listener;
    }

    public void show() {
        final DatePicker datePicker = new DatePicker(mContext);
        datePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH), null);
        // No day after the current moment can be picked.
        datePicker.setMaxDate(System.currentTimeMillis());

        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.history_date)
                .setView(datePicker)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Taking focus away makes the picker take in a value still being edited in
                        // its text fields before it is read.
                        datePicker.clearFocus();
                        Calendar result = Calendar.getInstance();
                        // clear() drops the current time that getInstance filled in, so hours,
                        // minutes, seconds and milliseconds all end up zero.
                        result.clear();
                        // With field MONTH and day 15 of March picked, the result is March 1 of
                        // that year at 00:00:00. With YEAR it is January 1. Calendar months count
                        // from 0.
                        int month = mField == Calendar.YEAR ? 0 : datePicker.getMonth();
                        int day = (mField == Calendar.YEAR || mField == Calendar.MONTH) ? 1 : datePicker.getDayOfMonth();
                        result.set(datePicker.getYear(), month, day, 0, 0, 0);
                        if (mListener != null) {
                            mListener.onSelect(result);
                        }
                    }
                })
                .setNeutralButton(R.string.htl_date_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onSelect(null);
                        }
                    }
                })
                .setNegativeButton(R.string.common_cancle, null)
                .create();
        mDialog.show();
    }
}
