/*
 * Holds a smart plug's reported state (power, LED settings, next scheduled on/off times, timers
 * and electricity info) and implements TimerApi over it. The timer methods choose between the
 * period timer array and the plain timer array by is_support_period_timer, and generateTimer makes
 * the matching subclass, so the flag and the arrays must stay in step. getNextTimeStr and both
 * getTimerNextAction versions read on_off together with on_effect and off_effect. While the plug
 * is on they show the next off time, and while it is off they show the next on time.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;

import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

public class EPlug implements TimerApi {
    /**
     * Result codes for this device lie between EBE_BEGIN and EBE_END, and the set-work and
     * set-timer results below fall inside that range.
     */
    public static final short EBE_BEGIN = (short) 1800;
    public static final short EBE_END = (short) 1899;

    public static final short EBE_SET_WORK_OK = (short) 1801;
    public static final short EBE_SET_WORK_FAULT = (short) 1802;
    public static final short EBE_SET_TIMER_OK = (short) 1803;
    public static final short EBE_SET_TIMER_FAULT = (short) 1804;

    public static final byte EPLUG_LED_STAUT_OFF = 0;
    public static final byte EPLUG_LED_STAUT_ON = 1;
    public static final byte EPLUG_LED_STYLE_GREEN = 0;
    public static final byte EPLUG_LED_STYLE_RED = 1;
    public boolean on_off;
    /**
     * on_effect and off_effect tell whether a next on or next off time is scheduled, and the
     * next_* fields are only read when the matching flag is true.
     */
    public boolean on_effect;
    public boolean off_effect;
    public byte led_onoff;    //led开关
    public byte led_color_mode;    //led色彩模式
    /**
     * Day offset of the next action: 0 means today and 1 means tomorrow. setStr prints larger
     * values as a count of days, and getTimerNextAction passes them to TimeUtils.getWeekDay.
     */
    public int next_on_day;
    public int next_on_hour;
    public int next_on_min;
    public int next_off_day;
    public int next_off_hour;
    public int next_off_min;
    public EPlugTimer[] timers;
    public EplugPeriodTimer[] period_timers;
    public int timer_count;
    public CommElecInfo elec_info;
    public boolean is_support_ctrl_led;
    public boolean is_support_period_timer;

    public String getNextTimeStr(Context con) {
        String str = "";
        // With no task at all, the no-task text is shown. A scheduled action that matches the
        // current state, such as on while already on, leaves the string empty.
        if (!off_effect && !on_effect) {
            str = con.getString(R.string.e_plug_no_task);
        } else if (on_off && off_effect) {
            str = setStr(next_off_day, next_off_hour, next_off_min, false, con);
        } else if (!on_off && on_effect) {
            str = setStr(next_on_day, next_on_hour, next_on_min, true, con);
        }

        return str;
    }

    private String setStr(int day, int hour, int min, boolean open, Context con) {
        String markOnPlug;
        if (open) {
            markOnPlug = con.getString(R.string.eplug_power_on);
        } else {
            markOnPlug = con.getString(R.string.eplug_power_off);
        }
        String str = String.format(con.getString(R.string.e_plug_task_pre_format), markOnPlug);
        // Example: day 3, hour 8 and min 5 give the prefix, then "3", the days-later text and
        // "08:05 ", keeping the trailing space.
        if (day == 0) {
            str += String.format("%02d:%02d ", hour, min);
        } else if (day == 1) {
            str = str + con.getString(R.string.e_plug_task_tomorrow) + String.format("%02d:%02d ", hour, min);
        } else {
            str = str + day + con.getString(R.string.e_plug_task_day_later) + String.format("%02d:%02d ", hour, min);
        }

        return str;
    }

    @Override
    public int[] getSupportTimerSytle() {
        return new int[]{0, 1};
    }

    @Override
    public DevTimer[] getTimers() {
        // Array covariance lets the EplugPeriodTimer array be returned as DevTimer[].
        return is_support_period_timer?period_timers:timers;
    }

    @Override
    public PeriodTimer[] getPeriodTimers() {
        return is_support_period_timer?period_timers:null;
    }

    @Override
    public boolean isPeriodTimer() {
        return is_support_period_timer;
    }

    @Override
    public boolean isLedTimer() {
        return false;
    }

    @Override
    public int refreshTimer(int handle){
         return 0;
    }

    @Override
    public void gotoTimerEditPage(Activity curActivity, int handle, int id, int pageStyle) {

    }

    @Override
    public DevTimer generateTimer() {

        // Keeps new timers the same type as the array getTimers returns.
        return isPeriodTimer()?new EplugPeriodTimer():new EPlugTimer();
    }

    @Override
    public PeriodTimer generatePeriodTimer() {

        return isPeriodTimer()?new EplugPeriodTimer():null;
    }

    /**
     * Here the on_off parameter picks the branch, because it shadows the field of the same name.
     */
    public String getTimerNextAction(Context con, boolean on_off) {
        String action = "";
        String desp;
        String dayStr;
        if (on_off && off_effect) {
            action = String.format("%02d:%02d", next_off_hour, next_off_min);
            if (next_off_day == 0) {
                dayStr = "";
            } else if (next_off_day == 1) {
                dayStr = con.getString(R.string.e_plug_task_tomorrow);
            } else {
                dayStr = TimeUtils.getWeekDay(con,next_off_day);
            }
            desp = con.getString(R.string.state_off);
        } else if (!on_off && on_effect) {
            action = String.format("%02d:%02d", next_on_hour, next_on_min);
            if (next_on_day == 0) {
                dayStr = "";
            } else if (next_on_day == 1) {
                dayStr = con.getString(R.string.e_plug_task_tomorrow);
            } else {
                dayStr = TimeUtils.getWeekDay(con,next_on_day);
            }
            desp = con.getString(R.string.state_on);
        } else {
            return "";
        }

        // Chinese text joins day, time and state with no separators, while other languages put two
        // spaces between them.
        if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            action = dayStr + action + desp;
        } else {
            action = dayStr + "  " + action + "  " + desp;
        }
        return action;
    }

    /**
     * Gives the same result as the overload above but is driven by the on_off field, and dev is
     * only checked for null.
     */
    @Override
    public String getTimerNextAction(Context con, DevInfo dev) {
        if (dev == null) {
            return "";
        }
        String action = "";
        String desp;
        String dayStr;
        if (on_off && off_effect) {
            action = String.format("%02d:%02d", next_off_hour, next_off_min);
            if (next_off_day == 0) {
                dayStr = "";
            } else if (next_off_day == 1) {
                dayStr = con.getString(R.string.e_plug_task_tomorrow);
            } else {
                dayStr = TimeUtils.getWeekDay(con,next_off_day);
            }
            desp = con.getString(R.string.state_off);
        } else if (!on_off && on_effect) {
            action = String.format("%02d:%02d", next_on_hour, next_on_min);
            if (next_on_day == 0) {
                dayStr = "";
            } else if (next_on_day == 1) {
                dayStr = con.getString(R.string.e_plug_task_tomorrow);
            } else {
                dayStr = TimeUtils.getWeekDay(con,next_on_day);
            }
            desp = con.getString(R.string.state_on);
        } else {
            return "";
        }

        if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            action = dayStr + action + desp;
        } else {
            action = dayStr + "  " + action + "  " + desp;
        }
        return action;
    }
}
