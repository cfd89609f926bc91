/*
 * Plug timer that makes del and modify return 0 and supplies localized on and off labels, each
 * with a leading space.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class EPlugTimer extends DevTimer {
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
}
