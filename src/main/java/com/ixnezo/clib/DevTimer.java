/*
 * Holds one device timer (time of day, weekday bitmask, enable flag and on/off action) and turns
 * it into a map, a sort order and display strings. Sorting uses only the time of day, and the
 * repeat text reads week bit by bit, from bit 0 for Sunday to bit 6 for Saturday. Here del, modify
 * and the on/off descriptions return fixed defaults that subclasses such as the plug timer
 * replace, and the edit descriptions delegate to them so that overrides show through.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.HashMap;
import java.util.Map;

public class DevTimer implements Comparable<DevTimer>{
    public int id;
    public boolean enable;
    /**
     * Weekday bitmask: bit n matches index n of the weekday names in getRepeatDescV2, so Sunday is
     * bit 0.
     */
    public int week;
    public int hour;
    public int minute;
    /**
     * True when the timer switches the device on and false for off, as getAction reads it.
     */
    public boolean onoff;

    public DevTimer() {
    }

    /**
     * Copies each field one by one, and clone relies on this.
     */
    public DevTimer(DevTimer v) {
        this.id = v.id;
        this.enable = v.enable;
        this.week = v.week;
        this.hour = v.hour;
        this.minute = v.minute;
        this.onoff = v.onoff;
    }

    /**
     * Keys are the field names, with ints and booleans boxed.
     */
    public Map<String, Object> generateMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("hour", hour);
        map.put("minute", minute);
        map.put("week", week);
        map.put("enable", enable);
        map.put("onoff", onoff);
        map.put("id", id);
        return map;
    }

    @Override
    public int compareTo(DevTimer another) {
        // Minutes since midnight: 07:30 gives 450 and 08:00 gives 480, so the earlier timer sorts
        // first. Week, id and enable are not compared, so two timers at the same time compare as
        // 0.
        int time = hour * 60 + minute;
        int anoTime = another.hour * 60 + another.minute;
        return time > anoTime ? 1 : (time == anoTime) ? 0 : -1;
    }

    public String getTimerDesc(Context con) {
        return String.format("%02d:%02d", hour, minute);
    }

    public String getRepeatDescV2(Context con) {
        String week = "";
        String[] weekStr = {
                con.getString(R.string.week_sun),
                con.getString(R.string.week_mon),
                con.getString(R.string.week_tues),
                con.getString(R.string.week_wedn),
                con.getString(R.string.week_thur),
                con.getString(R.string.week_fri),
                con.getString(R.string.week_sat)
        };
        // Whole masks are matched to the no-day, every-day, workday and weekend strings before
        // falling back to the per-day list.
        if(this.week == 0){
           week = con.getString(R.string.timer_week_no_day);
        }else if(this.week == (0x7f)){
           week = con.getString(R.string.timer_week_every_day);
        }else if(this.week == (0x3e)){
            week = con.getString(R.string.timer_week_workday);
        }else if(this.week == (0x41)){
            week = con.getString(R.string.timer_week_weekend);
        }else{
            week = con.getString(R.string.week);
            for (int i = 0; i < 7; i++) {
                // list Monday first and Sunday (bit 0) last
                int weekDay =i + 1;
                if(weekDay == 7){
                    weekDay = 0;
                }
                // Example: week with bits 1 and 3 set lists Monday, then Wednesday.
                if ((this.week & (1 << weekDay)) > 0) {
                    week += weekStr[weekDay] + " ";
                }
            }
            // Drops the space left after the last day name.
            week = week.substring(0,week.length()-1);
        }
        return week;
    }
    public String getRepeatDesc(Context con) {
        return TimeUtils.getWeek(week, con);
    }

    public int del(int handle) {
        return -1;
    }

    public int modify(int handle) {
        return -1;
    }

    public String getAction(Context con) {
        return onoff ? con.getString(R.string.timer_on) : con.getString(R.string.timer_off);
    }

    public String getOnDesc(Context con) {
        return "";
    }

    public String getOffDesc(Context con) {
        return "";
    }

    public String getEditOnDesc(Context con) { return getOnDesc(con); }

    public String getEditOffDesc(Context con) { return getOffDesc(con); }

    /**
     * Always builds a plain DevTimer through the copy constructor, so a subclass instance cloned
     * here does not keep its subclass type.
     */
    @Override
    public DevTimer clone() {
        return new DevTimer(this);
    }

}
