/*
 * Holds daily power readings counted back from the newest record and slices them into a calendar
 * month or four week totals. elec_data[0] is the day of nearest_data_time and each later index is
 * one day earlier, and getMonthPower maps those indexes onto a zero-based day of a zero-based
 * month. All callers share the static day table, and each getDayByMonth and getMonthPower call
 * rewrites its February entry for the given year.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

import java.math.BigDecimal;
import java.util.Date;

public class ElecDaysStatInfo {
	public boolean is_info_valid;
	public int nearest_data_time;
	public int days_count;//elec_data 有效个数
	public short[] elec_data;
	public static final int DAY_PER_WEEK=7;
	public static final int WEEK_PER_MONTH=4;
	public static final int MONTH_PER_YEAR=12;
	public static final int MAX_DAY_PER_MONTH=31;

	/**
	 * Days per zero-based month; changeFebDayCount changes index 1 in place.
	 */
	private static int[] dayCount = new int[]{31,28,31,30,31,30,31,31,30,31,30,31};

	public static int getDayByMonth(int year,int month){
		changeFebDayCount(year);
		// month is zero-based, so 1 is February.
		return dayCount[month];
	}
	public static boolean isLeapYear(int year){
		if(year % 4 == 0){
			if(year %100 == 0){
				if(year % 400 == 0){
					return true;
				}else{
					return  false;
				}
			}
			return true;
		}else{
			return false;
		}
	}

	public static void changeFebDayCount(int year){
		if(isLeapYear(year)){
			dayCount[1] = 29;
		}else{
			dayCount[1] = 28;
		}
	}

	public static float powerToKvh(int power){
		// Divides by 100 and rounds to one decimal half up (mode 4), so 1234 gives 12.3.
		return (new BigDecimal((float)power/100)).setScale(1,4).floatValue();
	}
	public int getElecTotal(){
		int total = 0;
		if(elec_data == null){
			return 0;
		}
		// Only the first days_count entries are summed, even if the array is longer.
		for(int i = 0  ;i < days_count ; i++){
			total +=elec_data[i];
		}

		return total;
	}

	public int getLastRecordYear(){
		// nearest_data_time is in seconds, and the Date getters use the default time zone, giving
		// a zero-based month here and a zero-based day below.
		Date date = new Date(nearest_data_time*1000l);
		return date.getYear()+1900;
	}
	public int getLastRecordMonth(){
		Date date = new Date(nearest_data_time*1000l);
		return date.getMonth();
	}
	public int getLastRecordDay(){
		Date date = new Date(nearest_data_time*1000l);
		return date.getDate()-1;
	}

	public int[] getMonthPower(int year,int month,int day){
		int recordDay = 0 ;
		int lastRecordyear = getLastRecordYear();
		int lastRecordMonth = getLastRecordMonth();
		int lastRecordDay = getLastRecordDay();
		changeFebDayCount(year);
		int[] monthPower= new int[dayCount[month]];
		Log.Activity.d("xxxddd dest date "+year+":"+month+":"+day);
		Log.Activity.d("xxxddd record last date "+lastRecordyear+":"+lastRecordMonth+":"+lastRecordDay);
		for(int i = 0 ; i < monthPower.length;i++){
			monthPower[i] = 0 ;
		}
		// Ranks dates as year*372 + month*31 + day, which orders them without counting real days.
		int weigth = year*12*31 + month*31 +day;
		int recordWeigth = lastRecordyear*12*31+lastRecordMonth*31+lastRecordDay;
		if(weigth > recordWeigth){
			// A target after the last record gets data only in the record's own month; otherwise
			// the month stays all zero.
			if(!(	lastRecordMonth != month ||
					lastRecordyear != year)	){
				for(int i = lastRecordDay ; i >=0 && recordDay<days_count; i--,recordDay++){
					monthPower[i] = elec_data[recordDay];
				}
			}
		}else if(year == lastRecordyear && month == lastRecordMonth){
			for(int i = lastRecordDay ; i >=0 && recordDay<days_count; i--,recordDay++){
				monthPower[i] = elec_data[recordDay];
			}
		}else{
			// For a target in an earlier month, dayDiff counts days from the target day to the
			// last record. Example: same year, target 10 Jan (month 0, day 9) and record 5 Mar
			// (month 2, day 4) give 28 for February plus 21 left in January plus 5, which is 54.
			// startIndex is then 54 - 21 = 33, which is 31 Jan.
			int dayDiff = 0;
			if(year == lastRecordyear){
				for(int i = month+1 ;i< lastRecordMonth;i++){
					dayDiff = dayDiff + dayCount[i];
				}//这部分其实就是跳过月份所以天数
				dayDiff += dayCount[month] - (day+1);
				dayDiff	+= (lastRecordDay+1);
		}else if(	year == lastRecordyear - 1 && (month > lastRecordMonth ||
					(month == lastRecordMonth && (day  > lastRecordDay)))){
				for(int i = month+1 ;i< 12;i++){
					dayDiff = dayDiff + dayCount[i];
				}//这部分其实就是跳过月份所以天数
				for(int i = 0 ;i< lastRecordMonth;i++){
					dayDiff = dayDiff + dayCount[i];
				}
				dayDiff += dayCount[month] - (day+1);
				dayDiff	+= (lastRecordDay+1);

				// February's length came from the target year, so a leap record year adds the
				// missing day when the span crosses its February.
				if(isLeapYear(lastRecordyear) && lastRecordMonth > 1){
					dayDiff+=1;
				}//闰年会影响到2月份
			}else{
				// Any older target gets a large dayDiff, so the copy loop starts past days_count
				// unless the data holds that many days.
				dayDiff = 65535;
			}

			int startIndex = dayDiff - (dayCount[month] - 1 - day);
			int monthPowerIndex = dayCount[month] - 1;
			for(int i = startIndex ; monthPowerIndex >=0 && i< days_count ; i++,monthPowerIndex--){
				monthPower[monthPowerIndex] = elec_data[i];
			}

		}
		return monthPower;
	}

	public int getMonthTotalPower(int year,int month,int day){
		int total = 0;
		int[] dayPower  = getMonthPower(year,month,day);
		for(int i =  0 ;i < dayPower.length;i++){
			total = total + dayPower[i];
		}
		return total;
	}

	//返回前三周每周总和和第四周到月底的总和
	public int[] getWeekPower(int year,int month,int day){
		int[] weekPower = new int[4];
		int[] dayPower = getMonthPower(year, month, day);
		for(int i = 0 ; i < weekPower.length ; i++){
			for(int j = 0; j < DAY_PER_WEEK;j++){
				weekPower[i] = weekPower[i]+dayPower[i*DAY_PER_WEEK + j];
			}
		}
		// Days from index 28 on are added to the fourth slot, so in a 31-day month it sums days 21
		// to 30, ten days in all.
		for(int j = DAY_PER_WEEK*WEEK_PER_MONTH; j < dayPower.length ; j++){
			weekPower[WEEK_PER_MONTH-1] = weekPower[WEEK_PER_MONTH-1] + dayPower[j];
		}
		return weekPower;
	}
}
