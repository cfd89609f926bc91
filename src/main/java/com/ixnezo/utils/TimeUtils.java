/*
 * Converts between epoch seconds, minutes of the day and weekday masks in the local zone and UTC.
 * It also turns durations, weekday sets and timestamps into text built from string resources.
 * Weekday masks use bit0 for Sunday through bit6 for Saturday; getWeek, getWeekInt and weekToArray
 * work on these masks, while weekStrToBoolean and weekBooleanToStr use a seven-entry array ordered
 * Monday first. Every zone shift uses the offset in force now, taken from getTimeZoneOffset. The
 * minute converters and week converters work in pairs: the first moves the minute, and the second
 * rotates the mask when that same move crosses midnight.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class TimeUtils {
	public final static String FORMAT_DAY = "yyyy-MM-dd";
	public final static String FORMAT_MIN = "yyyy-MM-dd HH:mm";
	public final static int MINUTE_PER_DAY = 24 * 60;
	public final static int SECOND_PER_MINUTE = 60;

	/**
	 * Epoch seconds plus the zone offset, so at UTC+8 the result is 28800 above UTC seconds; the
	 * sum is narrowed to int.
	 */
	public static int getLocalTime() {
		return (int) (System.currentTimeMillis() / 1000 + getTimeZoneOffset());
	}

	public static String getUtcTimer() {
		Calendar cal = Calendar.getInstance();
		String utcTime = cal.getTime().getTime() / 1000 + "";
		return utcTime;
	}

	public static int getTimeZoneOffset() {
		// Offset of the default zone at this instant, daylight saving included, in seconds: 28800
		// for UTC+8, negative west of Greenwich.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
	}

	public static int daytimeLocal2Utc(int localMinute) {
		// Adding a full day before subtracting keeps the dividend non-negative for minutes 0..1439
		// and offsets under a day, so the result stays in 0..1439; at UTC+8, local 60 gives
		// (60+1440-480)%1440 = 1020.
		return (localMinute + MINUTE_PER_DAY - getTimeZoneOffset() / SECOND_PER_MINUTE)%MINUTE_PER_DAY;
	}

	public static int daytimeUtc2Local(int utcMinute) {
		// At UTC+8, UTC minute 1020 gives (1020+1440+480)%1440 = 60, undoing the example in
		// daytimeLocal2Utc.
		return (utcMinute + MINUTE_PER_DAY + getTimeZoneOffset() / SECOND_PER_MINUTE)%MINUTE_PER_DAY;
	}

	public static int weekLocal2Utc(int localMinute, int week)
	{
		// No modulo here: a value below 0 means the UTC time falls on the previous day, and 1440
		// or more means the next day.
		int minute = localMinute - getTimeZoneOffset() / SECOND_PER_MINUTE;
		byte week_day = (byte) week;
		// Rotating the 7 bits moves every day one place. It rotates right for a previous-day
		// result, wrapping Sunday's bit0 to bit6 (Monday 0x02 becomes 0x01, Sunday 0x01 becomes
		// 0x40), and left for a next-day result, wrapping bit6 to bit0 (Saturday 0x40 becomes
		// 0x01).
		if (minute < 0) 
			week_day = (byte) ((week_day & 0x7f) >> 1 | ((week_day & 1) << 6));
		else if (minute >= MINUTE_PER_DAY)
			week_day = (byte) (((week_day << 1) & 0x7f) | (week_day >> 6 & 1));
		// Without a day change the byte is returned as given, so an input of 255 comes back as -1.
		return week_day;
	}
	public static int weekUtc2Local(int utcMinute, int week)
	{
		int minute = utcMinute + getTimeZoneOffset() / SECOND_PER_MINUTE;
		byte week_day = (byte) week;
		// At UTC+8 a UTC minute of 1200 gives 1680, which is past 1440, so the mask rotates left
		// and each day moves forward one.
		if (minute < 0)
			week_day = (byte) ((week_day & 0x7f) >> 1 | ((week_day & 1) << 6));
		else if (minute >= MINUTE_PER_DAY)
			week_day = (byte) (((week_day << 1) & 0x7f) | (week_day >> 6 & 1));
		return week_day;
	}

	public  static String durationFormat(Context cont, int minute,boolean b_day){
		String ret = "0"+cont.getString(R.string.timeformat_min);
		// Zero short-cuts to "0" plus the singular minute suffix; elsewhere a count of 1 takes the
		// singular resource and larger counts the plural one.
		if(minute==0)
			return ret;
		
		final int hour = minute/60;
		final int min = minute%60;
		int day = hour/24;
		ret="";
		
		// Days are split off only with b_day; under 24 hours, day is reset to 0 so the hours stay
		// whole.
		if(b_day){
			if(day>1)
				ret+=day+cont.getString(R.string.timeformat_days);
			else if(day==1)
				ret+=day+cont.getString(R.string.timeformat_day);
			else
				day=0;
		}
		
		// Example: 1565 minutes with b_day gives hour 26, min 5, day 1 and new_hour 2, which
		// prints 1 day, 2 hours, 5 minutes; zero parts are skipped, so 120 prints only 2 hours.
		int new_hour  = (b_day && day>0)?(hour%24):hour;
		
		if(new_hour>1)
			ret+=new_hour+cont.getString(R.string.timeformat_hours);
		else if(new_hour == 1)
			ret+=new_hour+cont.getString(R.string.timeformat_hour);
		
		if(min>1)
			ret+=min+cont.getString(R.string.timeformat_mins);
		else if(min == 1)
			ret+=min+cont.getString(R.string.timeformat_min);
		
		return ret;
	}

    static public String durationFormatSecond(Context context, int duration) {
        String strDuration = null;
       
        if (0 == duration) {
            strDuration = "0"+context.getString(R.string.timeformat_second);
            return strDuration;
        }

        int day = 0;
        int hour = 0;
        int min = 0;
        int sec = 0;
        int mod = duration % (60 * 60);
        // Only durations above one hour are split into days and hours; exactly 3600 takes the else
        // branch and becomes 60 minutes and 0 seconds.
        if (duration > 60 * 60) {
            day = (duration / (60 * 60) / 24);
            hour = (duration / (60 * 60) - day * 24);
            if (0 != mod) {
                if (mod >= 60) {
                    min = mod / 60;
                    mod %= 60;
                    sec = (0 != mod) ? mod : 0;
                } else {
                    sec = mod;
                }
            }
        } else {
            min = duration / 60;
            mod = duration % 60;
            sec = (0 != mod) ? mod : 0;
        }
                
        // Once a larger unit is non-zero, every smaller unit is printed even when 0. Seconds are
        // always printed, with the singular suffix for 0 and 1, so 3725 gives 1 hour, 2 minutes, 5
        // seconds.
        strDuration = ((day > 0) ? ((day) > 1 ? (day + context.getString(R.string.timeformat_days)) : (day + context.getString(R.string.timeformat_day))) : "")
                      + ((day > 0 ||  hour > 0) ? ((hour) > 1 ? (hour + context.getString(R.string.timeformat_hours)) : (hour + context.getString(R.string.timeformat_hour))) : "")
                      + ((day > 0 ||  hour > 0 || min > 0) ? ((min) > 1 ? (min + context.getString(R.string.timeformat_mins)) : (min + context
                        .getString(R.string.timeformat_min))) : "") +
                        ((sec) > 1 ? (sec + context.getString(R.string.timeformat_seconds)) : (sec +  context.getString(R.string.timeformat_second)));
        return strDuration;
    }

	
	// 将用int 类型表示的星期几，转换为String型
	// 周几bit位定义：bit0~bit6 依次为周日 周一 周二 周三 周四 周五 周六(数据类型为Int)
	public static String getWeek(int week_data, Context cont) {
		String strWeek0 = "";
		String strWeek1 = "";
		String strWeek2 = "";
		String strWeek3 = "";
		String strWeek4 = "";
		String strWeek5 = "";
		String strWeek6 = "";
		String despWeek = "";

		// 62 is bits 1..5 (Monday to Friday) and 65 is bits 0 and 6 (Sunday and Saturday); each
		// negative twin holds the same 7 bits with bit7 set, the value a sign-extended byte from
		// the week converters takes.
		if(week_data==127 || week_data==-1)
			return cont.getString(R.string.timer_week_every_day);
		else if(week_data==0 || week_data==-128)
			return cont.getString(R.string.timer_week_no_day);
		else if(week_data==62 || week_data==-66)
			return cont.getString(R.string.timer_week_workday);
		else if(week_data==65 ||week_data==-63)
			return cont.getString(R.string.timer_week_weekend);	
			
		// Other masks are spelled out day by day, joined Monday first and Sunday last whatever the
		// bit order; bits above 6 are ignored.
		int[] week = weekToArray(week_data);
		for (int j = 0; j < week.length; j++) {
			switch (week[j]) {
			case 0:
				strWeek0 = cont.getString(R.string.timer_week_sun);
				break;
			case 1:
				strWeek1 = cont.getString(R.string.timer_week_mon);
				break;
			case 2:
				strWeek2 = cont.getString(R.string.timer_week_tues);
				break;
			case 3:
				strWeek3 = cont.getString(R.string.timer_week_wed);
				break;
			case 4:
				strWeek4 = cont.getString(R.string.timer_week_thur);
				break;
			case 5:
				strWeek5 = cont.getString(R.string.timer_week_fri);
				break;
			case 6:
				strWeek6 = cont.getString(R.string.timer_week_sat);
				break;
			}
		}

		despWeek = strWeek1 + strWeek2 + strWeek3 + strWeek4 + strWeek5
				+ strWeek6 + strWeek0;

		return despWeek;
	}

	//将文本型的星期几，通过和字符串资源表匹配得到整型的星期几
	//周几bit位定义：bit0~bit6 依次为周日 周一 周二 周三 周四 周五 周六(数据类型为Int)
	public static int getWeekInt(String week_str, Context cont) 
	{
		int data = 0;
		int i;

		//优先判断是否是固定星期模式
		if (week_str.equals(cont.getString(R.string.timer_week_every_day)))
			return 127;//每天
		else if(week_str.equals(cont.getString(R.string.timer_week_no_day)))
			return 0;
		else if(week_str.equals(cont.getString(R.string.timer_week_workday)))
			return 62;//工作日
		else if(week_str.equals(cont.getString(R.string.timer_week_weekend)))
			return 65;//周末
		
		// split treats the space resource as a regular expression. Each trimmed token is compared
		// with the short day names: unknown tokens add nothing, and a repeated token sets the same
		// bit again.
		String[] despWeek = week_str.split(cont.getString(R.string.space));
		for (i = 0; i < despWeek.length; i++) {
			if(despWeek[i].trim().equals(cont.getString(R.string.timer_week_sun1)))
			{
				data |= 0x01;
			}
			else if(despWeek[i].trim().equals(cont.getString(R.string.timer_week_mon1))) 
			{
				data |= 0x02;
			}
			else if(despWeek[i].trim().equals(cont.getString(R.string.timer_week_tues1)))
			{
				data |= 0x04;
			}
			else if(despWeek[i].trim().equals(cont.getString(R.string.timer_week_wed1)))
			{
				data |= 0x08;
			}
			else if(despWeek[i].trim().equals(cont.getString(R.string.timer_week_thur1)))
			{
				data |= 0x10;
			}
			else if(despWeek[i].trim().equals(cont.getString(R.string.timer_week_fri1)))
			{
				data |= 0x20;
			}
			else if(despWeek[i].trim().equals(cont.getString(R.string.timer_week_sat1)))
			{
				data |= 0x40;
			}
		}

		return data;
	}

	// 将用Int 类型表示的星期几，转换为int[]型，依次为所含星期的bit位序号
	public static int[] weekToArray(int week_data) {
		int[] tmp = new int[7];
		int count = 0;
		// Collects set bits 0..6 in ascending order, then copies them into an array of exact
		// length: 65 gives {0, 6}, and 0 gives an empty array.
		for (int i = 0; i < 7; i++) {
			if ((week_data & (1 << i)) != 0) {
				tmp[count] = i;
				count++;
			}
		}
		int[] ret = new int[count];
		for (int i = 0; i < ret.length; i++)
			ret[i] = tmp[i];
		
		return ret;
	}

	// 将表示星期几的String转换成boolean[]
	public static boolean[] weekStrToBoolean(String strWeek, Context cont) {
		// Index 0 is Monday and index 6 is Sunday, unlike the masks, where bit0 is Sunday.
		boolean[] isChecked = { false, false, false, false, false, false, false };
		if (strWeek.equals(cont.getString(R.string.timer_week_every_day))) {
			isChecked[0] = true;
			isChecked[1] = true;
			isChecked[2] = true;
			isChecked[3] = true;
			isChecked[4] = true;
			isChecked[5] = true;
			isChecked[6] = true;
			return isChecked;
		} else if (strWeek.equals(cont
				.getString(R.string.timer_week_workday))) {

			isChecked[0] = true;
			isChecked[1] = true;
			isChecked[2] = true;
			isChecked[3] = true;
			isChecked[4] = true;
			return isChecked;
		} else if (strWeek.equals(cont
				.getString(R.string.timer_week_weekend))) {
			isChecked[0] = false;
			isChecked[1] = false;
			isChecked[2] = false;
			isChecked[3] = false;
			isChecked[4] = false;
			isChecked[5] = true;
			isChecked[6] = true;
			return isChecked;
		} else if (strWeek.equals(cont.getString(R.string.timer_week_no_day))) {
			isChecked[0] = false;
			isChecked[1] = false;
			isChecked[2] = false;
			isChecked[3] = false;
			isChecked[4] = false;
			isChecked[5] = false;
			isChecked[6] = false;
			return isChecked;
		}
		String[] text_week = strWeek.split(cont.getString(R.string.space));
		isChecked[0] = false;
		isChecked[1] = false;
		isChecked[2] = false;
		isChecked[3] = false;
		isChecked[4] = false;
		isChecked[5] = false;
		isChecked[6] = false;
		for (int i = 0; i < text_week.length; i++) {
			if (text_week[i].trim().equals(
					cont.getString(R.string.timer_week_mon1))) {
				isChecked[0] = true;
			} 
			if (text_week[i].trim().equals(
					cont.getString(R.string.timer_week_tues1))) {
				isChecked[1] = true;
			} 
			if (text_week[i].trim().equals(
					cont.getString(R.string.timer_week_wed1))) {
				isChecked[2] = true;
			} 
			if (text_week[i].trim().equals(
					cont.getString(R.string.timer_week_thur1))) {
				isChecked[3] = true;
			} 
			if (text_week[i].trim().equals(
					cont.getString(R.string.timer_week_fri1))) {
				isChecked[4] = true;
			} 
			if (text_week[i].trim().equals(
					cont.getString(R.string.timer_week_sat1))) {
				isChecked[5] = true;
			} 
			if (text_week[i].trim().equals(
					cont.getString(R.string.timer_week_sun1))) {
				isChecked[6] = true;
			}
		}
		return isChecked;
	}

	// 将 boolean[]转换成表示星期几的String
	public static String weekBooleanToStr(boolean[] weekIsChecked,Context cont) {
		String despWeeks = "";
		String[] week = new String[] { cont.getString(R.string.timer_week_mon),
				cont.getString(R.string.timer_week_tues),
				cont.getString(R.string.timer_week_wed),
				cont.getString(R.string.timer_week_thur),
				cont.getString(R.string.timer_week_fri),
				cont.getString(R.string.timer_week_sat),
				cont.getString(R.string.timer_week_sun) };
		for (int i = 0; i < weekIsChecked.length; i++) {
			if (weekIsChecked[i]) {
				despWeeks += week[i];
			}
		}
		// The trimmed text is compared with the variant every-day, workday and weekend resources
		// so it can collapse to a set label; no checked day gives the no-day label.
		despWeeks = despWeeks.trim();
		if (despWeeks.equals(cont.getString(R.string.timer_week_every_day1))) {
			despWeeks = cont.getString(R.string.timer_week_every_day);
		} else if (despWeeks
				.equals(cont.getString(R.string.timer_week_workday1))) {
			despWeeks = cont.getString(R.string.timer_week_workday);
		} else if (despWeeks
				.equals(cont.getString(R.string.timer_week_weekend1))) {
			despWeeks = cont.getString(R.string.timer_week_weekend);
		}else if (despWeeks
				.equals("")) {
			despWeeks = cont.getString(R.string.timer_week_no_day);
		}
		return despWeeks;
	}

	/**
	 * @Description: 将小时和分钟分成时分 如11：09
	 */
	public static String formatTime(int hour, int min) {
		// Out-of-range input returns an empty string; only the minute is zero-padded, so 9 and 5
		// give "9:05".
		if (hour < 0 || hour > 23 || min < 0 || min > 59) {
			return "";
		}
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append(hour).append(":");
		if (min < 10) {
			sbuffer.append("0");
		}
		sbuffer.append(min);
		return sbuffer.toString();
	}

	/**
	 * @Description: 将今天后面的哪一天转换成周一；周二
	 */
	public static String getWeekDay(Context cont, int dayAfter) {
		String strWeekDay = "";
		Calendar cal = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Shifting to 0-based before adding,
		// then taking % 7, wraps the week: Friday (6) with dayAfter 3 gives (5+3)%7+1 = 2, Monday.
		int week_day = cal.get(Calendar.DAY_OF_WEEK) - 1;
		week_day = week_day + dayAfter;
		week_day = week_day % 7 + 1;
		switch (week_day) {
		case 1:
			strWeekDay = cont.getString(R.string.timer_week_sun1);
			break;
		case 2:
			strWeekDay = cont.getString(R.string.timer_week_mon1);
			break;
		case 3:
			strWeekDay = cont.getString(R.string.timer_week_tues1);
			break;
		case 4:
			strWeekDay = cont.getString(R.string.timer_week_wed1);
			break;
		case 5:
			strWeekDay = cont.getString(R.string.timer_week_thur1);
			break;
		case 6:
			strWeekDay = cont.getString(R.string.timer_week_fri1);
			break;
		case 7:
			strWeekDay = cont.getString(R.string.timer_week_sat1);
			break;
		}
		return strWeekDay;
	}
	/**
	 * Used only by getFormatTimeStr; applyPattern changes this single instance, so each call sets
	 * its own pattern before formatting.
	 */
	private final static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

    public static String getDateBySec(int ct) {
        long cc = (long) ct;
        // Widening to long before multiplying by 1000 avoids int overflow: 1700000000 seconds
        // times 1000 exceeds Integer.MAX_VALUE.
        cc = cc * 1 * 1000;
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dstr = sf.format(new java.util.Date(cc));
        return dstr;
    }
    
    /**
     * @Description: 获取带格式的时间字符串
     * @param ct 时间戳，单位秒
     * @param format 时间格式化模板，为空时采用默认值
     * @return format模板下的时间格式化字符串
     */
    public static String getDateBySec(int ct, String format) {
    	// A null or empty format falls back to FORMAT_MIN; the date is formatted in the default
    	// time zone.
    	String dateFormat = format != null && !format.isEmpty() ? format : FORMAT_MIN;
        long cc = (long) ct;
        cc = cc * 1000;
        SimpleDateFormat sf = new SimpleDateFormat(dateFormat);
        String dstr = sf.format(new java.util.Date(cc));
        return dstr;
    }
    
	/**
	 * 将时间转成字符串
	 * @param template 时间格式化模板，为空时采用默认值
	 * @param time 时间戳，单位毫秒
	 * @return template模板下的时间格式化字符串
	 */
	public static String getFormatTimeStr(String template, long time) {
		String template_tmp = TextUtils.isEmpty(template) ? FORMAT_MIN
				: template;
		simpleDateFormat.applyPattern(template_tmp);
		return simpleDateFormat.format(new Date(time));
	}

}
