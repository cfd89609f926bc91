/*
 * Carries the device's timer list together with the next scheduled on and off executions, and
 * builds the short text telling the user what happens next. getTimerList prefers the timer array
 * and falls back to the timers list. getTimerNextAction reads the next_on or next_off entries,
 * whose next_valid flags decide whether anything is shown.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CommTimerInfo {
	public static final int SF_MAX_COMMTIMERS = 32;
	public CommTimerExec next_on; // 下次开启执行对象
	public CommTimerExec next_off; // 下次关闭执行对象
	public CommTimerExec next_temp_start; // 下次进入恒温执行对象
	public CommTimerExec next_temp_finish; // 下次退出恒温执行对象
	public byte max_timer_count;
	public CommTimer[] timer;
	
	
	//==================================
	// 以下为软件内部使用的
	//==================================
	public ArrayList<CommTimer> timers;

	/**
	 * The array is copied into a new list, but the fallback returns the timers field itself, which
	 * may be null, so changes made through the returned list act on that same field.
	 */
	public ArrayList<CommTimer> getTimerList() {
		ArrayList<CommTimer> l ;
		if (timer != null && timer.length != 0) {
			l = new ArrayList<CommTimer>(timer.length);
			for (CommTimer t : timer) {
				l.add(t);
			}
		} else {
			l = timers;
		}
		return l;
	}

	/**
	 * A device that is on gets its next off time, and one that is off gets its next on time.
	 * next_day 0 adds no day text, 1 adds the tomorrow string, and other values add a weekday
	 * name. With nothing valid, Chinese output is empty while other languages return four spaces.
	 */
	public String getTimerNextAction(Context ctx, boolean isOn) {
		String time = "", day = "", action = "";
		
		if (isOn && next_off.next_valid) {
			time = String.format(" %02d:%02d", next_off.next_hour, next_off.next_min);
			if (next_off.next_day == 0)
				day = "";
			else if (next_off.next_day == 1) {
				day = ctx.getString(R.string.e_plug_task_tomorrow);
			}
			else {
				day = TimeUtils.getWeekDay(ctx, next_off.next_day);
			}
			action = ctx.getString(R.string.state_off);
		} else if (!isOn && next_on.next_valid) {
			time = String.format(" %02d:%02d", next_on.next_hour, next_on.next_min);
			if (next_on.next_day == 0)
				day = "";
			else if (next_on.next_day == 1)
				day = ctx.getString(R.string.e_plug_task_tomorrow);
			else
				day = TimeUtils.getWeekDay(ctx, next_on.next_day);
			action = ctx.getString(R.string.state_on);
		}
		
		String ret = ""; 
		if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)){
			ret = day + time + action;
		}else{
			ret = day + "  " + time + "  " +  action;
		}
		return ret;
	}

	@Override
	public String toString() {
		return "CommTimerInfo [next_on=" + next_on + ", next_off=" + next_off
				+ ", next_temp_start=" + next_temp_start
				+ ", next_temp_finish=" + next_temp_finish + ", timer="
				+ Arrays.toString(timer) + "]";
	}

}
