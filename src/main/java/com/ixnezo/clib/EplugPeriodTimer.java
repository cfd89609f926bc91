/*
 * Period timer for the plug. Its del and modify return 0, and the plain and edit-page on/off
 * labels each come back as a localized string preceded by one space.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class EplugPeriodTimer extends PeriodTimer {
    public int del(int handle) {
        return 0;
    }

    public int modify(int handle) {
        return 0;
    }

    public String getOnDesc(Context con) {
        return " " + con.getString(R.string.state_on);
    }

    public String getOffDesc(Context con) {
        return " " + con.getString(R.string.state_off);
    }


    @Override
    public String getPeriodEditOnDesc(Context con) {
        return " "+con.getString(R.string.eplug_on_time);
    }

    @Override
    public String getPeriodEditOffDesc(Context con) {
        return " "+con.getString(R.string.eplug_off_time);
    }
}
