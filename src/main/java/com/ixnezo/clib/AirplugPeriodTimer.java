/*
 * Describes one air-plug period timer in two forms: an hour, minute and duration form, and
 * explicit on and off times, plus optional mode and temperature data. The Calendar constructor
 * fills both forms from the current time, one hour apart, and seeds mode and temperature from an
 * AirPlug when extension data is supported. resetTimeData derives the on and off times from hour,
 * minute and duration, and trimTimeData goes the other way. The description methods build
 * localized text from these fields.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AirplugPeriodTimer extends PeriodTimer {
	@Override
	public int del(int handle) {
		return 0;
	}

	@Override
	public int modify(int handle) {
		return 0;
	}

	@Override
	public String getOnDesc(Context ctx) {
		// Mode and temperature are added only when ext_data_type is 2 and isSimpleTimer is false,
		// which means an on-type timer with both values set.
		if(ext_data_type==2&&!isSimpleTimer()){
			return new StringBuffer(" ").append(ctx.getString(R.string.timer_poweron)).append(" ").append(getModeName(ctx)).append(" ").append(getTempStr(ctx)).toString();
		}else 
		return new StringBuffer(" ").append(ctx.getString(R.string.timer_poweron)).toString();
	}
	
	@Override
	public String getOffDesc(Context ctx) {
		return " " + ctx.getString(R.string.timer_poweroff); 
	}

	@Override
	public String getPeriodEditOnDesc(Context ctx) {
		return " " + ctx.getString(R.string.airplug_on_time);
	}

	@Override
	public String getPeriodEditOffDesc(Context ctx) {
		return " " + ctx.getString(R.string.airplug_off_time);
	}

	public boolean onOff;
	public byte mode;  //新版空调插座定时模式
	public byte temp;
	public byte fan_speed;
	public byte fan_dir;
	public byte key_id;  //用户自定义定时器对应的系统定时器的key_id
	
	public AirplugPeriodTimer(){}
	public AirplugPeriodTimer(AirplugPeriodTimer apt) {
		onOff = apt.onOff;
		mode = apt.mode;
		temp = apt.temp;
		fan_speed = apt.fan_speed;
		fan_dir = apt.fan_dir;
		key_id = apt.key_id;
		ext_data_type = apt.ext_data_type;
		copyData(apt);
	}
	
	/**
	 * 默认构建用户自定义定时器：定时开为当前时分，定时关为一小时之后
	 */
	public AirplugPeriodTimer(Calendar c, boolean is_support_ext, AirPlug ac) {
		hour = (byte) c.get(Calendar.HOUR_OF_DAY);
		minute = (byte) c.get(Calendar.MINUTE);
		enable = true;
		onoff = true;
		onHour = hour;
		onMinutes = minute;
		// For example, 14:30 gives an off time of (14+90/60)%24 = 15 and 90%60 = 30, so 15:30;
		// 23:45 wraps to 00:45.
		offHour = (hour + (minute + 60) / 60) % 24;
		offMinutes = (minute + 60) % 60;
		
		// -1 marks a value as unset; temp -1 keeps isSimpleTimer true until setTimerValues runs.
		temp = -1;
		fan_speed = -1;
		fan_dir = -1;
		key_id = 0;
		if(is_support_ext)
		{
			// getOnDesc checks for type 2 before adding the mode and temperature.
			ext_data_type = 2;
			setTimerValues(ac);
		}
		isReset = true;
	}

	/**
	 * 室内温度不高于20℃时默认选择【制热】模式，温度为22℃；
	 * 否则默认选择【制冷】模式，温度取空调当前设置温度
	 * */
	public void setTimerValues(AirPlug ac) {
		// A room_temp of 18 gives heat at 22; a room_temp of 24 gives cold at the plug's current
		// set temperature.
		if (ac.room_temp <= 20) {
			this.mode = (byte) AirPlug.CL_AC_MODE_HOT;
			this.temp = 22;
		} else if (ac.room_temp <= 20
				&& ac.room_temp > 26) {
			this.mode =(byte) AirPlug.CL_AC_MODE_COLD;
			this.temp =(byte) 26;
		} else {
			this.mode =(byte) AirPlug.CL_AC_MODE_COLD;
			this.temp =(byte) ac.temp;
		}
	}
	
	public void setSimpleTimerValues() {
		// Setting both to -1 makes this a plain on/off timer for isSimpleTimer.
		this.mode = -1;
		this.temp = -1;
	}
	
	public boolean isSimpleTimer() {
		// An off-type timer (onoff false) always counts as simple, so it never shows mode or
		// temperature.
		return !onoff || mode==-1||temp==-1;
	}
	
	public String getTempStr(Context mContext) {
		StringBuffer sb = new StringBuffer(String.valueOf(MyUtils.getDisplayTemp(mContext,temp)));
		sb.append(MyUtils.getTempUintString(mContext));
		return sb.toString();
	}

	
	public int onHour = INVALID_HOUR;      //定时开的 小时数
	public int onMinutes = INVALID_MINUTE; //定时开的 分钟数
	public int offHour = INVALID_HOUR;     //定时关的 小时数
	public int offMinutes = INVALID_MINUTE;//定时关的 分钟数
	public static final int INVALID_HOUR = 24;
	public static final int INVALID_MINUTE= 60;
	public String getOnTime(){
		return biuldTimeString(onHour,onMinutes);
	}
	
	public String getOffTime(){
		return biuldTimeString(offHour,offMinutes);
	}
	
	private String biuldTimeString(int biuldHour,int biuldMinutes){
		// If either part holds its sentinel (24 or 60), the time is shown as a placeholder.
		if (biuldHour==INVALID_HOUR ||biuldMinutes ==INVALID_MINUTE) {
			return "--:--";
		}else {
			// Today's date with the hour and minute replaced gives zero-padded 24-hour text; for
			// example, 7 and 5 format as 07:05.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());
            Date date = new Date();
            date.setHours(biuldHour);
            date.setMinutes(biuldMinutes);
			return 	sdf.format(date);
		}
	}
	
	private boolean isTimerEffect = false;  //该字段记录是否该定时器的开或者关至少要有一个在有效的周期内
	private boolean isReset = false;//该字段记录是否重置过
    public void resetTimeData() {
        isReset = true;
        // For example, a non-simple timer with temp 31 falls back to 16.
        if(!isSimpleTimer()&&(temp<AirPlug.AIRPLUG_TEMPER_LOW||temp>AirPlug.AIRPLUG_TEMPER_MAX))
        {
            temp=AirPlug.AIRPLUG_TEMPER_LOW;
        }
        // A duration of 65535 means a single action: onoff true keeps only the on time, false
        // keeps only the off time. For example, 08:00 with onoff false gives on --:-- and off
        // 08:00.
        if (duration == 65535) {
            onHour = hour;
            onMinutes = minute;
            offHour = hour;
            offMinutes = minute;
            if(onoff)
                offHour = INVALID_HOUR;
            else
                onHour = INVALID_HOUR;
        } else {
            onHour = hour;
            onMinutes = minute;
            // For example, 22:30 with duration 120 gives (22+150/60)%24 = 0 and 150%60 = 30, so an
            // off time of 00:30.
            offHour = (hour+(minute+duration)/60)%24;
            offMinutes = (minute + duration)%60;
        }
    }
	
	/**
	 * 把定时开、关的时分转换回 hour、minute 和 duration
	 * */
	private void trimTimeData() {
		// A valid on time makes the timer start on; duration stays 0 until the off time is
		// checked.
		if (onHour != INVALID_HOUR && onMinutes != INVALID_MINUTE) {
            duration = 0;
            onoff = true;
            this.hour = onHour;
            this.minute = onMinutes;
			isTimerEffect = true;
		} else {
            duration = 65535;
            isTimerEffect = false;
            onoff = false;
		}
		if (offHour != INVALID_HOUR && offMinutes != INVALID_MINUTE) {
			isTimerEffect = true;
            // With only an off time, hour and minute take the off time and duration stays 65535.
            if(duration==65535){
                this.hour = offHour;
                this.minute = offMinutes;
            }
            else
            {
                // For example, on at 22:00 and off at 01:30 gives 90 - 1320 = -1230, plus 1440, so
                // 210 minutes.
                int on_min_absolute = (onHour*60 + onMinutes);
                int off_min_absolute = offHour*60 + offMinutes;
                duration = off_min_absolute - on_min_absolute;
                if(duration<0)
                    duration += 24*60;
            }
		} else {
			// 这个时候一定是定时开
			if(isTimerEffect)
                duration = 65535;
		}
		fan_speed = -1;
		fan_dir = -1;
		key_id = 0;
		// onOff always holds the inverse of onoff.
		onOff = onoff ? false : true;
	}

	public String getModeName(Context ctx) {
		// Mode values outside 0 to 4, including the unset -1, fall back to the cold label.
		int id = R.string.eq_air_btn_cold;
		switch (mode) {
		case 0:
			// 自动
			id = R.string.eq_air_btn_auto;
			break;
		case 1:
			// 制冷
			id = R.string.eq_air_btn_cold;
			break;
		case 2:
			// 除湿
			id = R.string.eq_air_btn_hum;
			break;
		case 3:
			id = R.string.eq_air_btn_wind;
			break;
		case 4:
			id = R.string.eq_air_btn_hot;
			break;
		}
		return ctx.getString(id);
	}
}
