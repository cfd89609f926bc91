/*
 * A repeating timer made of a start time, a duration in minutes and a week bitmask. It works out
 * the off time and detects conflicts between two timers, including the part of a timer that runs
 * past midnight into the next day. del and modify return -1 here.
 */
package com.ixnezo.clib;

import android.content.Context;

public class PeriodTimer extends DevTimer{
	public final static int PT_EXT_DT_QPCP=1;
	public final static int PT_EXT_DT_808=2;
	public final static int PT_EXT_DT_101_OEM=3;
	public final static int PT_EXT_DT_QP_POT=4;
	public final static int PT_EXT_DT_QP_PBJ=5;
	public final static int PT_EXT_DT_HX_YSH=6;

	public final static int OFF_TIMER_DISABLE=0xFFFF;
	public static final int CONFLICT_NONE = 0;
	public static final int CONFLICT_SAME = 1;
	public static final int CONFLICT_OVERLAP = 2;
	public static final int CONFLICT_SELFT = 3;
	public int duration;
	public int scene_id; 
	//使用 PT_EXT_DT_* 的值，表示 周期定时器拓展字段的数据格式
	public int ext_data_type;
	
	public PeriodTimer(){
		
	}
	public PeriodTimer(PeriodTimer t){		
		copyData(t);
	}
	
	/**
	 * Copies the timing and week fields only. scene_id and ext_data_type stay at their defaults.
	 */
	public void copyData(PeriodTimer t){
		id=t.id;
		hour=t.hour;
		minute=t.minute;
		enable=t.enable;
		onoff=t.onoff;
		week=t.week;
		duration=t.duration;
	}
	
	/**
	 * The off time wraps at 24 hours. For example, 23:30 with duration 90 gives (23+120/60)%24 = 1
	 * and 120%60 = 0, which is 01:00. A timer that switches off reports its start time instead.
	 */
	public int getOffHour(){
		if(onoff)
			return (hour+(minute+duration)/60)%24;
		else
			return hour;
	}
	
	public int getOffMin(){
		if(onoff)
			return ((minute+duration)%60);
		else
			return minute;			
	}
	
	@Override
	public String getTimerDesc(Context ctx) {
		return String.format("%02d:%02d - %02d:%02d",hour,minute,getOffHour(),getOffMin());
	}
	
	public String getOnTimeDesc(){
		return String.format("%02d:%02d",hour,minute);
	}
	public String getOffTimeDesc(){
		return String.format("%02d:%02d",getOffHour(),getOffMin());
	}
		

	@Override
	public int del(int handle) {
		return -1;
	}

	@Override
	public int modify(int handle) {
		return -1;
	}
	/*checks two timers of the same day
	 * @param PeriodTimer t( must the same day of timer as this);
	 * @return : CONFLICT_NONE, CONFLICT_SAME or CONFLICT_OVERLAP;
	 */
	private int checkConflictSameDay(PeriodTimer t){
		// Times are counted in minutes from midnight, and end times are not wrapped. Both ends are
		// inclusive, so 07:00+60 (ending at 480) and a timer starting at 08:00 (480) count as
		// overlapping.
		int t1 = hour*60 + minute;//本身打开时间
		int t1_end = t1+duration;//本身关闭时间
		int t2 = t.hour*60 + t.minute;//参照打开时间
		int t2_end = t2+t.duration;//参照结束时间
		//首先判断打开时间是否相等
		if((hour==t.hour) && (minute==t.minute)){
			//打开时间相等则判断持续时间
			if(duration==t.duration){
				return CONFLICT_SAME;
			}else{
				return CONFLICT_OVERLAP;
			}
		}else{
			// 打开或关闭时间落在所判断时间段则冲突
			if((t1>=t2)&&(t1<=t2_end)||(t1_end>=t2)&&(t1_end<=t2_end)){
				return CONFLICT_OVERLAP;
			}else if ((t1<=t2)&&(t1_end>=t2_end)){
				//如果本时间段包含所判断时间段也冲突
				return CONFLICT_OVERLAP;
			}else {
				return CONFLICT_NONE;
			}
		}
	}
	
	public boolean isCrossDay(){
		int t1=hour*60+minute;
	    // Reaching exactly 24:00 already counts as crossing. For example, 23:00 with duration 60
	    // ends at 1440.
	    return ((t1+duration)>=24*60);//结束时间达到24:00则定时器跨天
	}
	
	public int checkConflict(PeriodTimer t){
		//首先检查相同天数的时间冲突
		if (((week & t.week) != 0) || ((week == 0) && (t.week == 0))) {
			int rc = checkConflictSameDay(t);
			if (rc != CONFLICT_NONE) {
				return rc;
			}
		}
		//检查跨天的时间冲突
		// 首先判断本身是否跨天，然后检查另一个定时器周期是否在本定时器跨天部分
		if ((((week << 1) | ((week >> 6) & 1)) & t.week) != 0) {
			if(isCrossDay()){
				//计算本定时器跨天部分
				PeriodTimer tmpT=new PeriodTimer();
				tmpT.hour=0;
				tmpT.minute=0;
				// The overflow is modelled as a timer at 00:00. For example, 23:00 with duration
				// 120 leaves 60 minutes on the next day.
				tmpT.duration=(hour*60+minute+duration)-1440;//24:00
				if(tmpT.checkConflictSameDay(t)!=CONFLICT_NONE){
					return CONFLICT_OVERLAP;//冲突
				}
			}
		}
		//检查另一个定时器是否跨天，然后检查本定时器周期是否在另一个定时器跨天部分
		if (((week) & ((t.week <<1) | ((t.week >> 6) & 1))) != 0) {
			if(t.isCrossDay()){
				//计算另一个定时器跨天部分
				PeriodTimer tmpT=new PeriodTimer();
				tmpT.hour=0;
				tmpT.minute=0;
				tmpT.duration=(t.hour*60+t.minute+t.duration)-1440;//24:00
				if(tmpT.checkConflictSameDay(this)!=CONFLICT_NONE){
					return CONFLICT_OVERLAP;//冲突
				}
			}
		}
		return CONFLICT_NONE;
	}
	
	public String getPeriodEditOnDesc(Context ctx){
		return "";
	}
	public String getPeriodEditOffDesc(Context ctx){
		return "";
	}
	
	/**
	 * A zero duration returns 3. Any other timer returns 0.
	 */
	public int check(){
		if(duration==0){
			return 3;
		}
		return 0;
	}

}
