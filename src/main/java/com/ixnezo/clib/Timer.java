/*
 * Converts between epoch seconds or milliseconds and formatted strings in the default time zone.
 * It also fills timer edit fields with defaults, reports the local UTC offset, and carries the
 * fields of one device timer. Each static helper creates its own SimpleDateFormat per call, so the
 * helpers share no state. The instance fields at the end are plain public data.
 */
package com.ixnezo.clib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Timer
{
	@SuppressLint("SimpleDateFormat")
	public static int getTime(String time_str, String formate)
	{
		// A parse failure leaves 0, the same value as the epoch itself; on success the millisecond
		// result is divided to seconds and cast to int.
		int time = 0;
		SimpleDateFormat sdf = new SimpleDateFormat(formate);			 		
		try
		{
			Date d= sdf.parse(time_str);
			time = (int) (d.getTime()/1000);
		}
		catch( ParseException e )
		{
			e.printStackTrace();
		}		
		return time;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getTime(Long time, String formate)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(formate);
		return sdf.format(new Date(time));
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getTime(int time, String formate)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(formate);
		// Multiplying by 1000L widens to long before the product, so large second counts do not
		// overflow int.
		Long millis = time *1000L;
		return sdf.format(new Date(millis));
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getTime( int time, String formate, Context cont )
	{
		SimpleDateFormat sdf = new SimpleDateFormat(formate);
		SimpleDateFormat sdf_Y_M = new SimpleDateFormat("yyyy-MM");
		SimpleDateFormat sdf_d   = new SimpleDateFormat("dd");
		SimpleDateFormat sdf_HM  = null;
	
		sdf_HM  = new SimpleDateFormat("HH:mm");
		
		// Labels the time as today or yesterday plus HH:mm only when it falls in the current
		// yyyy-MM. The same day of month as now gives today; one day earlier gives yesterday. For
		// example, now on the 15th and a time on the 14th gives yesterday. A time on the previous
		// month's last day, seen on the 1st, has a different yyyy-MM and keeps the full pattern.
		Calendar cal = Calendar.getInstance();
		Long millis = time *1000L;
		int my_day;
		String mydate, curdate;
		        
		//获得用户时区的时间　　  
		my_day = cal.get(Calendar.DAY_OF_MONTH);
		mydate = sdf_Y_M.format(new Date(millis));
		// 与 mydate 使用相同格式, 月份补零后才能比较
		curdate = sdf_Y_M.format(cal.getTime());
		String str_HM = sdf_HM.format(millis);
		int cur_d = Integer.parseInt(sdf_d.format(new Date(millis)));
 
		String curTimeString = sdf.format( new Date(millis));
		
		if ( mydate.equals(curdate) )
		{
			if( my_day == cur_d )
				curTimeString = cont.getString(R.string.v3_electric_today) + " " + str_HM;
			else if( ( my_day == cur_d +1 ) )
				curTimeString = cont.getString(R.string.v3_electric_yesday) + " " + str_HM;
		}
		return curTimeString;
	}
	
	public static void setDefault(Context cont, TextView timer_name, TextView start_time, TextView last, TextView repeat, int num){
        Calendar c = Calendar.getInstance();
        int curHours = c.get(Calendar.HOUR_OF_DAY);//时
        int curMinutes = c.get(Calendar.MINUTE);//分
        timer_name.setText(cont.getString(R.string.timer_name)+num);
        // Hour and minute are not zero-padded, so 9:05 shows as "9:5"; the duration field always
        // starts at "00:30".
        start_time.setText(curHours+":" + curMinutes);
        repeat.setText(cont.getString(R.string.timer_week_no_day));
        last.setText("00:30");
	}
	
	/**
	 * 获取当前UTC时间
	 */
	public static long getUtcTimeInMillis() {
		// Returns the current epoch millis minus the combined zone and DST offset. For example, at
		// UTC+8 the result is 28,800,000 ms below the real current millis.
		Calendar calendar = Calendar.getInstance();
		int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
		int dstOffset = calendar.get(Calendar.DST_OFFSET);
		calendar.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
		return calendar.getTimeInMillis();
	}
	
	/**
	 * 获取当前时区差值
	 */
	public static int getZone() {
		// 获取本地时区
		Calendar calendar = Calendar.getInstance();
		int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
		int dstOffset = calendar.get(Calendar.DST_OFFSET);
		// Integer division truncates half-hour zones: UTC+5:30 gives 19800 s and then 5 hours;
		// zones west of UTC give negative values.
		int offsetSecond = (zoneOffset + dstOffset) / 1000;
		int offsetHour = offsetSecond / 3600;
		return offsetHour;
	}
	
	public int id;						//timer id
	public int week;						//星期日~星期六，使用first week day来表示
	public int hour;
	public int minute;
	public int last; 					    //定时器持续时间，以秒为单位
	public boolean enable;
	public String name;
	public int sort;
	public boolean is_once;     //重复一次
	public int location_time;
}
